/*
 * Tests for the program screen's menu on a program added from the handbook: clone, delete with
 * confirmation, starting a workout, quick view and muscle analysis. openProgram adds the program,
 * opens its screen and returns the activity with the shown ProgramFragment. Each test then calls
 * onMenuItemSelected with a RoboMenuItem, not a toolbar tap. It checks the result in the
 * repositories, in the navigation state or in the views.
 */
package com.torlaria.gymup.feature.program

import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.domain.usecase.AddThProgramToProgramsUseCase
import com.torlaria.gymup.feature.program.presentation.program.main.ProgramFragment
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** The program screen's menu on a program added from the handbook (two days, five exercises). */
class ProgramMenuJobsTest : AppTest() {
    private val programRepo get() = get<ProgramRepo>(ProgramRepo::class.java)
    private lateinit var program: Program

    private fun openProgram(): Pair<MainActivity, ProgramFragment> {
        val activity = launchMain().get()
        get<AddThProgramToProgramsUseCase>(AddThProgramToProgramsUseCase::class.java)
            .invoke(get<ThProgramRepo>(ThProgramRepo::class.java).getThProgramById(1)!!, System.currentTimeMillis())
        program = programRepo.getUserPrograms().single()
        activity.navController.navigate(R.id.programFragment, bundleOf("programId" to program.id, "selectionMode" to false))
        idle()
        // The fragment the activity shows after navigation is cast to ProgramFragment, so its menu
        // handler can be called directly.
        return activity to activity.shown as ProgramFragment
    }

    @Test
    fun cloneCopiesTheProgramWithItsDays() {
        val (_, screen) = openProgram()
        screen.onMenuItemSelected(RoboMenuItem(R.id.menu_clone))
        idle()
        val programs = programRepo.getUserPrograms()
        assertEquals(2, programs.size)
        // Both the program and its clone have the two handbook days.
        assertEquals(listOf(2, 2), programs.map { get<DayRepo>(DayRepo::class.java).getDays(it.id).size })
    }

    @Test
    fun deleteAsksThenRemovesTheProgram() {
        val (activity, screen) = openProgram()
        screen.onMenuItemSelected(RoboMenuItem(R.id.menu_delete))
        idle()
        // Delete first asks in an AlertDialog, and its positive button confirms.
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals(emptyList<Program>(), programRepo.getUserPrograms())
        // After the delete, the screen of the removed program is no longer current.
        assertTrue(activity.navController.currentDestination!!.id != R.id.programFragment)
    }

    @Test
    fun startWorkoutOpensTheWorkoutEditorOnTheFirstDay() {
        val (activity, screen) = openProgram()
        screen.onMenuItemSelected(RoboMenuItem(R.id.menu_startWorkout))
        idle()
        assertEquals(R.id.workoutInfoAeFragment, activity.navController.currentDestination!!.id)
        // The workout editor gets the program's first day as its dayId argument.
        assertEquals(get<DayRepo>(DayRepo::class.java).getFirstDay(program.id)!!.id,
            activity.navController.currentBackStackEntry!!.arguments!!.getLong("dayId"))
    }

    @Test
    fun quickViewListsTheProgramsExercises() {
        val (activity, screen) = openProgram()
        screen.onMenuItemSelected(RoboMenuItem(R.id.menu_quickView))
        idle()
        assertEquals(R.id.programQuickViewFragment, activity.navController.currentDestination!!.id)
        // At least five rows, matching the program's five exercises.
        assertTrue(activity.shown.requireView().findViewById<ListView>(R.id.lv_items).adapter.count >= 5)
    }

    @Test
    fun analyseShowsTheWorkedMuscles() {
        val (activity, screen) = openProgram()
        screen.onMenuItemSelected(RoboMenuItem(R.id.menu_analyze))
        idle()
        assertEquals(R.id.muscleAnalyzeFragment, activity.navController.currentDestination!!.id)
        val main = activity.findViewById<TextView>(R.id.ma_tv_mainMuscle)
        // The muscle text fills in after the screen opens, so the test waits for it.
        assertTrue(waitFor { main.text.contains("Chest") })
    }
}
