/*
 * Helpers for tests that drive the body, notes and users screens through MainActivity, on top of
 * AppTest. They read the current destination, tap the main button and the FAB, pick menu items,
 * wait for list rows, confirm selection-bar actions and make JPEG bytes. installGallery and
 * galleryReturns work as a pair: the first registers a gallery activity and the picture it serves,
 * the second delivers that picture as the result of the pick the app started. Waits go through
 * waitUntil, so a condition that never comes true fails the test instead of passing silently.
 */
package com.torlaria.gymup.feature.bparam

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration

/** Running the body/notes/users screens from MainActivity: taps, the current screen and its menu. */
abstract class BodyAppTest : AppTest() {

    /**
     * The id of the navigation destination shown now; tests compare it with R.id values after each
     * step.
     */
    fun MainActivity.destination() = navController.currentDestination!!.id

    /** Lists reload 500 ms after a change (debounced). */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    fun MainActivity.tapMainAction() = tap(findViewById(R.id.bt_mainAction))
    fun MainActivity.tapFab() = tap(findViewById(R.id.fab))

    fun MainActivity.menu(id: Int) {
        (shown as MenuProvider).onMenuItemSelected(RoboMenuItem(id))
        idle()
    }

    /** The first shown row whose holder is of the named class, once the list (loaded on Dispatchers.IO) shows one. */
    fun RecyclerView.holder(simpleName: String): RecyclerView.ViewHolder {
        var found: RecyclerView.ViewHolder? = null
        // Each poll lays the list out again and looks at every adapter position, since rows appear
        // only after the background load.
        waitUntil {
            laidOut()
            found = (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it) }
                .firstOrNull { it.javaClass.simpleName == simpleName }
            found != null
        }
        // The wait asserts success, so found is set whenever this line is reached.
        return found!!
    }

    /**
     * Wraps waitFor in assertTrue, so a timeout fails the test at the call site.
     */
    fun waitUntil(what: () -> Boolean) = assertTrue(waitFor(what))

    /** A tap on an item of the list's selection bar (the action mode's menu). */
    fun MainActivity.actionItem(id: Int) {
        // Needs an active action mode, meaning a selection was made before; the item is run by its
        // id.
        actionMode!!.menu.performIdentifierAction(id, 0)
        idle()
    }

    /** Confirms the dialog shown last (e.g. the delete question). */
    fun jpeg(): ByteArray = ByteArrayOutputStream().also {
        // Compresses a blank 400 by 600 ARGB_8888 bitmap to JPEG at quality 90, which gives real,
        // decodable image bytes for photo tests.
        Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** A gallery app on the phone that answers the pick intent; returns the picture it hands back (a media-store uri). */
    fun installGallery(): Uri {
        val gallery = ComponentName("com.example.gallery", "com.example.gallery.Pick")
        shadowOf(app.packageManager).addActivityIfNotPresent(gallery)
        // The filter matches ACTION_PICK with the default category on content uris, so the app's
        // pick intent resolves to this activity.
        shadowOf(app.packageManager).addIntentFilterForActivity(gallery, IntentFilter(Intent.ACTION_PICK).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("content")
        })
        val picture = Uri.parse("content://media/external/images/media/42")
        val bytes = jpeg()
        // The supplier creates a new stream over the same bytes on every call, so the picture can
        // be opened more than once.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picture) { ByteArrayInputStream(bytes) }
        return picture
    }

    /** The gallery the app started for a result hands [picture] back, as the Activity Result API delivers it. */
    fun MainActivity.galleryReturns(picture: Uri) {
        val pick = shadowOf(this).nextStartedActivityForResult
        // Fails unless the activity started for a result was a pick.
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Delivers RESULT_OK with the picture's uri as data, the way the pick result reaches the
        // app.
        shadowOf(this).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(picture))
        idle()
    }
}
