/*
 * Covers sharing through the local backend in both directions. Each test builds something in the
 * app, triggers its share action, pulls the link out of the share-sheet text and checks what the
 * backend stores behind it. The program and exercise tests then open that link as a VIEW intent on
 * the running activity and follow the import path.
 */
package com.torlaria.gymup.feature.backend

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.handbooks.HandbooksFragmentDirections
import com.torlaria.gymup.feature.main.presentation.notebooks.NotebooksFragmentDirections
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.presentation.program.addway.AddProgramBottomSheetFragment
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.Record
import com.torlaria.gymup.feature.training.presentation.wexercise.records.WExerciseRecordsFragment
import com.torlaria.gymup.feature.training.addExercise
import com.torlaria.gymup.feature.training.createWorkout
import com.torlaria.gymup.feature.training.finishWorkout
import com.torlaria.gymup.feature.training.koin
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ShareTest : BackendTest() {

    @Test
    fun programSharedByCodeIsImportedFromItsLink() {
        val controller = launchMain()
        val activity = controller.get()
        // This must come before the export so that the app finds an activity that takes shared
        // text, which sharedText relies on.
        acceptShares()
        // a program of one's own: Notebooks -> Programs -> "+" -> make it yourself
        activity.navController.navigate(R.id.notebooksFragment)
        activity.navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToProgramsFragment(Long.MIN_VALUE, false, false))
        idle()
        tap(activity.findViewById(R.id.fab))
        // The fab opens the add-program bottom sheet, and single() fails if none or several are
        // attached. Clicking row 1 of its list opens the form filled in below.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<AddProgramBottomSheetFragment>().single()
        sheet.requireView().findViewById<ListView>(R.id.lvItems).performItemClick(null, 1, 1)
        idle()
        activity.findViewById<EditText>(R.id.et_name).setText("Push pull")
        tap(activity.findViewById(R.id.bt_mainAction))

        (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_export))
        // The link is the first http or https run of non-space characters in the shared text. Its
        // code query parameter is the key under which the backend serves the program JSON.
        val link = Regex("https?://\\S+").find(sharedText())!!.value
        val code = Uri.parse(link).getQueryParameter("code")!!
        assertEquals("Push pull", JSONObject(backendGet("/app/programs/$code.json")).getJSONObject("program").getString("name"))

        // the link opened on a phone: the app offers the import, the program comes from the server
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        idle()
        assertEquals(R.id.programsFragment, activity.navController.currentDestination!!.id)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val programs = GlobalContext.get().get<ProgramRepo>()
        // The original and the imported copy carry the same name, so the list is awaited until it
        // holds exactly two entries.
        assertEquals(listOf("Push pull", "Push pull"), await("the imported program") {
            programs.getUserPrograms().map { it.name }.takeIf { it.size == 2 }
        })
    }

    @Test
    fun unknownProgramCodeEndsWithTheCodeError() {
        val controller = launchMain()
        // The backend holds no program under this code, so confirming the import must end in the
        // connection-or-code error toast and add no program.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1:${backend.port()}/app/get_program.php?code=123456")))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The toast appears only after the backend request returns, so its text is polled.
        assertEquals(app.getString(R.string.program_connectionOrCode_error), await("the error") { ShadowToast.getTextOfLatestToast() })
        assertEquals(emptyList<Any>(), koin<ProgramRepo>().getUserPrograms())
    }

    @Test
    fun workoutResultsAreSharedAsALink() {
        // a workout with 80 kg x 5 on the bench, finished from its menu: its results screen
        val (activity, _) = finishWorkout("Push", "Bench press", "80", "5")
        acceptShares()
        tap(activity.findViewById(R.id.bt_share))
        val link = sharedText().trim()
        // The shared text is the link itself, pointing at the results the backend stored.
        assertTrue(link, link.startsWith("http://127.0.0.1:${backend.port()}/app/results/"))
        val results = JSONObject(backendGet(link))
        assertTrue(results.toString(), results.getString("date").isNotEmpty())
        // One exercise with a single set of 80 by 5 gives one exercise, one set and five repeats,
        // which come back as strings.
        assertEquals(results.toString(), listOf("1", "1", "5"), listOf("exercises", "sets", "repeats").map { results.getString(it) })
    }

    @Test
    fun anExerciseRecordIsSharedAsALink() {
        // This first finished workout gives Bench press a record, which the second workout's
        // previous-results pages can then show.
        finishWorkout("Push A", "Bench press", "80", "5")
        acceptShares()
        // the next workout's exercise: its previous results, the records page, a record's share button
        val (activity, workout) = createWorkout("Push B")
        addExercise(activity, workout, "Bench press")
        // Tapping the first row opens the added exercise, whose menu offers its previous results.
        tapRow(activity.shown.requireView().findViewById(R.id.rv_items), 0)
        (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_prevResults))
        idle()
        val pages = activity.shown.childFragmentManager
        // The pages live in the shown fragment's child fragment manager and appear later. So the
        // page is awaited first, then an adapter that has rows.
        val list = await("the records page") {
            pages.fragments.filterIsInstance<WExerciseRecordsFragment>().firstOrNull()?.view?.findViewById<ListView>(R.id.lv_items)
        }
        val records = await("the records") { list.adapter?.takeIf { it.count > 0 } }
        val row = list.shownRow(0)
        tap(row.findViewById(R.id.btn_share))
        val link = sharedText().trim()
        assertTrue(link, link.startsWith("http://127.0.0.1:${backend.port()}/app/records/"))
        val record = JSONObject(backendGet(link))
        // The backend's record must carry the name shown in the app's first record row, along with
        // the exercise it belongs to.
        assertEquals(record.toString(), listOf((records.getItem(0) as Record).name, "Bench press"),
            listOf(record.getString("name"), record.getString("exercise")))
    }

    @Test
    fun ownExerciseIsSharedAndItsImportShowsThePaidGate() {
        val controller = launchMain()
        val activity = controller.get()
        acceptShares()
        // findOrAdd creates the user exercise, and its id is then passed to open the exercise
        // screen.
        val exercise = koin<ThExerciseRepo>().findOrAdd("Farmer walk")!!
        activity.navController.navigate(R.id.handbooksFragment)
        activity.navController.navigate(HandbooksFragmentDirections.actionHandbooksFragmentToThExercisesFragment(Long.MIN_VALUE, false))
        activity.navController.navigate(R.id.thExerciseFragment, bundleOf("thExerciseId" to exercise.id, "selectionMode" to false))
        idle()
        (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_share))
        val link = Regex("https?://\\S+").find(sharedText())!!.value
        // The guid is the link's last path segment, and the backend's get_thexercise endpoint is
        // queried with it.
        val guid = Uri.parse(link).lastPathSegment!!
        val shared = JSONObject(backendGet("/api/v2/thexercises/get_thexercise.php?guid=$guid")).getJSONObject("sharedThExercise")
        assertEquals("Farmer walk", shared.getString("name"))

        // the link opened: the app offers the import; the free app answers with the PRO offer
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        idle()
        assertEquals(R.id.thExercisesFragment, activity.navController.currentDestination!!.id)
        // The import offer appears only after the exercise has been fetched. So the test waits
        // until the latest dialog is a showing AlertDialog before confirming it.
        await("the import offer") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val pro = app.getString(R.string.msg_availableInPRO)
        // The PRO message counts as shown once any TextView in the window carries it. Otherwise
        // await fails after its timeout.
        await("the PRO offer") { activity.window.decorView.texts().firstOrNull { it == pro } }
    }


    /**
     * Collects the text of every TextView under this view, depth first. EditText and Button are
     * TextViews too, and other leaf views add nothing.
     */
    private fun View.texts(): Sequence<String> = when (this) {
        is TextView -> sequenceOf(text.toString())
        is ViewGroup -> (0 until childCount).asSequence().flatMap { getChildAt(it).texts() }
        else -> emptySequence()
    }
}
