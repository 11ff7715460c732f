package com.torlaria.gymup.feature.backend

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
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
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWExerciseStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.SetWExerciseFinishedUseCase
import com.torlaria.gymup.feature.training.presentation.workout.main.WorkoutFragment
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
        acceptShares()
        // a program of one's own: Notebooks -> Programs -> "+" -> make it yourself
        activity.navController.navigate(R.id.notebooksFragment)
        activity.navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToProgramsFragment(Long.MIN_VALUE, false, false))
        idle()
        tap(activity.findViewById(R.id.fab))
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<AddProgramBottomSheetFragment>().single()
        sheet.requireView().findViewById<ListView>(R.id.lvItems).performItemClick(null, 1, 1)
        idle()
        activity.findViewById<EditText>(R.id.et_name).setText("Push pull")
        tap(activity.findViewById(R.id.bt_mainAction))

        (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_export))
        val link = Regex("https?://\\S+").find(sharedText())!!.value
        val code = Uri.parse(link).getQueryParameter("code")!!
        assertEquals("Push pull", JSONObject(backendGet("/app/programs/$code.json")).getJSONObject("program").getString("name"))

        // the link opened on a phone: the app offers the import, the program comes from the server
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        idle()
        assertEquals(R.id.programsFragment, activity.navController.currentDestination!!.id)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val programs = GlobalContext.get().get<ProgramRepo>()
        assertEquals(listOf("Push pull", "Push pull"), await("the imported program") {
            programs.getUserPrograms().map { it.name }.takeIf { it.size == 2 }
        })
    }

    @Test
    fun unknownProgramCodeEndsWithTheCodeError() {
        val controller = launchMain()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1:${backend.port()}/app/get_program.php?code=123456")))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(app.getString(R.string.program_connectionOrCode_error), await("the error") { ShadowToast.getTextOfLatestToast() })
        assertEquals(emptyList<Any>(), koin<ProgramRepo>().getUserPrograms())
    }

    @Test
    fun workoutResultsAreSharedAsALink() {
        val controller = launchMain(Intent().putExtra("command", "createWorkout"))
        val activity = controller.get()
        acceptShares()
        val editor = activity.shown
        editor.requireView().findViewById<EditText>(R.id.et_name).setText("Push")
        editor.requireView().findViewById<RadioButton>(R.id.rb_noLandmark).isChecked = true
        (editor as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_addOrSave))
        await("the workout screen") { activity.shown as? WorkoutFragment }
        val workout = koin<WorkoutRepo>().getWorkouts().single { it.name == "Push" }
        // done in it: 80 kg x 5 on the bench
        val bench = koin<ThExerciseRepo>().findOrAdd("Bench press")!!
        val wExercise = koin<WExerciseRepo>().createEmptyWExercise().apply {
            thExerciseId = bench.id; isMeasureWeight = true; isMeasureReps = true
        }
        koin<WExerciseRepo>().addWExerciseToWorkout(workout.id, wExercise)
        koin<SetRepo>().addSet(wExercise, WSet(wExerciseId = wExercise.id, weightKg = 80f, reps = 5f, finishDateTime = System.currentTimeMillis()))
        // as the exercise screen does after a set is saved, and on "finish exercise"
        koin<CalcAndSaveWExerciseStatisticUseCase>().invoke(wExercise)
        koin<SetWExerciseFinishedUseCase>().invoke(wExercise, System.currentTimeMillis())

        // finish -> results -> Share: the server keeps the results under the link it returns
        (activity.shown as WorkoutFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_finish))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(R.id.workoutResultsFragment, activity.navController.currentDestination!!.id)
        tap(activity.findViewById(R.id.bt_share))
        val link = sharedText().trim()
        assertTrue(link, link.startsWith("http://127.0.0.1:${backend.port()}/app/results/"))
        val results = JSONObject(backendGet(link))
        assertTrue(results.toString(), results.getString("date").isNotEmpty())
    }

    @Test
    fun ownExerciseIsSharedAndItsImportShowsThePaidGate() {
        val controller = launchMain()
        val activity = controller.get()
        acceptShares()
        val exercise = koin<ThExerciseRepo>().findOrAdd("Farmer walk")!!
        activity.navController.navigate(R.id.handbooksFragment)
        activity.navController.navigate(HandbooksFragmentDirections.actionHandbooksFragmentToThExercisesFragment(Long.MIN_VALUE, false))
        activity.navController.navigate(R.id.thExerciseFragment, bundleOf("thExerciseId" to exercise.id, "selectionMode" to false))
        idle()
        (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_share))
        val link = Regex("https?://\\S+").find(sharedText())!!.value
        val guid = Uri.parse(link).lastPathSegment!!
        val shared = JSONObject(backendGet("/api/v2/thexercises/get_thexercise.php?guid=$guid")).getJSONObject("sharedThExercise")
        assertEquals("Farmer walk", shared.getString("name"))

        // the link opened: the app offers the import; the free app answers with the PRO offer
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        idle()
        assertEquals(R.id.thExercisesFragment, activity.navController.currentDestination!!.id)
        await("the import offer") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val pro = app.getString(R.string.msg_availableInPRO)
        await("the PRO offer") { activity.window.decorView.texts().firstOrNull { it == pro } }
    }

    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get(T::class)

    private fun View.texts(): Sequence<String> = when (this) {
        is TextView -> sequenceOf(text.toString())
        is ViewGroup -> (0 until childCount).asSequence().flatMap { getChildAt(it).texts() }
        else -> emptySequence()
    }
}
