/*
 * Exercises the discussion of handbook exercises against the backend started by BackendTest. It
 * writes a post, reads it in the community feed beside one sent straight to the server, then
 * votes, edits and deletes. It also covers a new-post dialog during rotation and a locked
 * exercise. The app's views and PostRepository are checked side by side, with waitFor polling
 * until the asynchronous server round trips show up. Moderator rights come from
 * Environment.debugMode, a global flag the tests switch on and the @After method switches off.
 */
package com.torlaria.gymup.feature.post

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.Environment
import com.torlaria.gymup.feature.backend.BackendTest
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.post.domain.repository.PostRepository
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

class CommunityTest : BackendTest() {

    /**
     * Resolved from Koin on each access, so it comes from the container of the current test.
     */
    private val posts get() = KoinJavaComponent.get<PostRepository>(PostRepository::class.java)

    /**
     * debugMode is global, so leaving it on would give later tests the moderator's rights.
     */
    @After fun moderatorOff() { Environment.debugMode = false }

    /** The rows of the discussion screen, laid out. */
    private fun MainActivity.postRows(): ListView = findViewById<ListView>(R.id.lv_items).apply {
        // ListView creates its row views only after measure and layout, so getChildAt would return
        // null without them. 1080 by 5000 pixels is tall enough for the rows these tests show.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 5000)
    }

    /** A post another install sent to the server. */
    private fun postFromAnotherInstall(entityId: Long, comment: String) {
        // Goes around the app straight to the test backend, as a different install would, with its
        // own inst_id.
        val c = URL("http://127.0.0.1:${backend.port()}/api/v2/posts").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        // entity_type 2 matches the first argument the test passes to getPosts, so this post joins
        // the same exercise's discussion.
        c.outputStream.use { it.write("""{"entity_type":2,"entity_id":$entityId,"parent_id":0,"username":"Sam","comment":"$comment","inst_id":"other"}""".toByteArray()) }
        // Any response but HTTP 200 fails the test before the app looks for the post.
        assertEquals(200, c.responseCode)
    }

    /** The admin popup of a row's name: picks [item]. */
    private fun pickAdminItem(item: Int) {
        // The admin menu is a popup list whose items are MenuItems, found by id rather than by
        // position.
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as android.view.MenuItem).itemId == item }
        list.performItemClick(null, position, 0)
        idle()
    }

    @Test
    fun writeReadEditVoteAndDeleteAPost() {
        val activity = launchMain().get()
        // Only handbook entries below level 3 are used; the last test shows level 3 is locked for
        // new posts.
        val exercise = KoinJavaComponent.get<ThExerciseRepo>(ThExerciseRepo::class.java).getThExercises(null)
            .first { !it.isAddedByUser && it.level != 3 }

        // the handbook exercise's discussion: empty at first
        activity.navController.navigate(R.id.thExerciseFragment, bundleOf("thExerciseId" to exercise.id, "selectionMode" to false))
        idle()
        tap(activity.findViewById(R.id.btn_details))
        assertEquals(R.id.postsFragment, activity.navController.currentDestination!!.id)
        // The empty-discussion hint shows only after the list has come back from the server, so it
        // is polled for.
        assertTrue(waitFor { activity.findViewById<View>(R.id.tv_addPostHint).visibility == View.VISIBLE })

        // write: the FAB's dialog sends the post; the list is read again from the server
        tap(activity.findViewById(R.id.fab))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.et_username)!!.setText("Alex")
        dialog.findViewById<EditText>(R.id.et_comment)!!.setText("Pause at the bottom helps")
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        // One row means the post reached the server and the list was read again.
        assertTrue(waitFor { activity.findViewById<ListView>(R.id.lv_items).adapter?.count == 1 })
        val mine = activity.postRows().getChildAt(0)
        assertEquals("Pause at the bottom helps", mine.findViewById<TextView>(R.id.tv_comment).text.toString())
        // startsWith, since the name view can carry more text after the name.
        assertTrue(mine.findViewById<TextView>(R.id.tv_username).text.startsWith("Alex"))

        // read: the community feed shows it, newest first, under the exercise's name
        postFromAnotherInstall(exercise.id, "Try a wider stance")
        activity.navController.navigate(R.id.communityFragment)
        idle()
        fun feedRow(position: Int): View {
            val feed = activity.findViewById<RecyclerView>(R.id.rv_items)
            assertTrue(waitFor { feed.adapter?.itemCount == 2 })
            // The feed is laid out first so view holders exist for
            // findViewHolderForAdapterPosition.
            return feed.laidOut().findViewHolderForAdapterPosition(position)!!.itemView
        }
        // Newest first: the other install's post was sent later, so it is row 0 and the user's own
        // post is row 1.
        assertEquals("Pause at the bottom helps", feedRow(1).findViewById<TextView>(R.id.tv_post).text.toString())
        assertEquals(exercise.bestName, feedRow(1).findViewById<TextView>(R.id.tv_entityName).text.toString())

        // vote: a free user with under 100 sets is told he can't vote yet
        tap(feedRow(0))
        // Row 0 of the feed opened the exercise's discussion, where the other install's post is
        // row 1.
        assertEquals(R.id.postsFragment, activity.navController.currentDestination!!.id)
        assertTrue(waitFor { activity.findViewById<ListView>(R.id.lv_items).adapter?.count == 2 })
        tap(activity.postRows().getChildAt(1).findViewById(R.id.iv_like))
        // The free user is refused, and the toast holds the cannot-vote text.
        assertEquals(activity.getString(R.string.post_cantVote_error), ShadowToast.getTextOfLatestToast())
        // the moderator's mode (the app's debug mode, it grants nothing) may vote, edit and delete
        Environment.debugMode = true
        // Back to the feed, so the discussion reopens with moderator mode in effect.
        activity.navController.popBackStack()
        idle()
        tap(feedRow(0))
        assertTrue(waitFor { activity.findViewById<ListView>(R.id.lv_items).adapter?.count == 2 })
        tap(activity.postRows().getChildAt(1).findViewById(R.id.iv_like))
        // getPosts suspends, so runBlocking waits for the server's current counts on each poll.
        assertTrue(waitFor { runBlocking { posts.getPosts(2, exercise.id) }.single { it.comment == "Try a wider stance" }.upAmount == 1 })
        assertTrue(waitFor { activity.postRows().getChildAt(1).findViewById<TextView>(R.id.tv_likeAmount).text.toString() == "1" })

        // edit: the name's admin menu opens the dialog with the post; the server keeps the new text
        tap(activity.postRows().getChildAt(0).findViewById(R.id.tv_username))
        // The username of row 0, the user's own post, opened this admin popup.
        pickAdminItem(R.id.menu_edit)
        val edit = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Pause at the bottom helps", edit.findViewById<EditText>(R.id.et_comment)!!.text.toString())
        edit.findViewById<EditText>(R.id.et_comment)!!.setText("Pause two seconds at the bottom")
        tap(edit.getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(waitFor { runBlocking { posts.getPosts(2, exercise.id) }.any { it.comment == "Pause two seconds at the bottom" } })
        assertTrue(waitFor { activity.postRows().getChildAt(0).findViewById<TextView>(R.id.tv_comment).text.toString() == "Pause two seconds at the bottom" })

        // delete: the server drops it, and so does the list
        tap(activity.postRows().getChildAt(0).findViewById(R.id.tv_username))
        pickAdminItem(R.id.menu_delete)
        // Only the other install's post is left on the server.
        assertTrue(waitFor { runBlocking { posts.getPosts(2, exercise.id) }.map { it.comment } == listOf("Try a wider stance") })
        assertTrue(waitFor { activity.findViewById<ListView>(R.id.lv_items).adapter?.count == 1 })
    }

    @Test
    fun aNewPostDialogOpenWhileTheScreenRotatesClosesInsteadOfCrashing() {
        val main = launchMain()
        val activity = main.get()
        val exercise = KoinJavaComponent.get<ThExerciseRepo>(ThExerciseRepo::class.java).getThExercises(null)
            .first { !it.isAddedByUser && it.level != 3 }
        activity.navController.navigate(R.id.thExerciseFragment, bundleOf("thExerciseId" to exercise.id, "selectionMode" to false))
        idle()
        tap(activity.findViewById(R.id.btn_details))
        assertTrue(waitFor { activity.findViewById<View>(R.id.tv_addPostHint).visibility == View.VISIBLE })
        tap(activity.findViewById(R.id.fab))
        assertTrue(activity.supportFragmentManager.fragments.any { it is com.torlaria.gymup.feature.post.presentation.post.PostDialogFragment })

        // the rebuilt dialog has neither the post nor the list to refresh: it closes, and the discussion stays
        main.recreate()
        // recreate destroys the activity and builds it again; the fragment manager restores the
        // dialog without the objects it was given.
        idle()
        assertTrue(main.get().supportFragmentManager.fragments.none { it is com.torlaria.gymup.feature.post.presentation.post.PostDialogFragment })
        assertEquals(R.id.postsFragment, main.get().navController.currentDestination!!.id)
    }

    @Test
    fun aLockedHandbookExercisesDiscussionOffersProInsteadOfANewPost() {
        val activity = launchMain().get()
        // Level 3 picks a locked handbook exercise.
        val locked = KoinJavaComponent.get<ThExerciseRepo>(ThExerciseRepo::class.java).getThExercises(null)
            .first { !it.isAddedByUser && it.level == 3 }
        activity.navController.navigate(R.id.thExerciseFragment, bundleOf("thExerciseId" to locked.id, "selectionMode" to false))
        idle()
        tap(activity.findViewById(R.id.btn_details))
        assertEquals(R.id.postsFragment, activity.navController.currentDestination!!.id)

        tap(activity.findViewById(R.id.fab))
        // The FAB shows the pro snackbar instead of the dialog, checked both by its text and by
        // the absence of a dialog fragment.
        assertEquals(activity.getString(R.string.msg_availableInPRO),
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertTrue(activity.supportFragmentManager.fragments.none { it is com.torlaria.gymup.feature.post.presentation.post.PostDialogFragment })
    }
}
