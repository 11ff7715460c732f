/*
 * Checks the screens that summarise training: the statistics of all workouts and the muscle
 * analysis of one workout. The first test finishes a workout with one 80 × 5 set through the
 * workout's menu and the confirmation dialog, then goes home, through the notebooks tab, to the
 * workouts list and its statistics. The second test opens the analysis from the workout menu and
 * checks that the free app shows the limit message beside the front view.
 */
package com.torlaria.gymup.feature.training

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.notebooks.NotebooksFragmentDirections
import com.torlaria.gymup.feature.training.presentation.workout.main.WorkoutFragment
import com.torlaria.gymup.feature.training.presentation.workouts.WorkoutsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/**
 * Tests of the training statistics and muscle analysis screens.
 */
class StatJobsTest : TrainingAppTest() {

    @Test
    fun statisticsOfAllWorkoutsCountTheFinishedOne() {
        val (activity, _) = openExercise()
        tap(activity.findViewById<android.view.View>(R.id.fab))
        enterSet(activity, "80", "5")
        // The finish action lives on the workout screen, so the test steps back from the exercise
        // screen first.
        activity.navController.popBackStack()
        idle()
        (activity.shown as WorkoutFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_finish))
        idle()
        confirm()
        // Finishing opens the workout's results.
        assertEquals(R.id.workoutResultsFragment, activity.navController.currentDestination!!.id)

        // Back to home, so that the bottom navigation can switch tabs from there.
        activity.navController.popBackStack(R.id.homeFragment, false)
        activity.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.notebooksFragment
        idle()
        // The workouts list is reached from the notebooks tab.
        activity.navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToWorkoutsFragment())
        idle()
        (activity.shown as WorkoutsFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_showStat))
        idle()
        // The statistics action opens the training statistics screen.
        assertEquals(R.id.trainingStatFragment, activity.navController.currentDestination!!.id)
        val view = activity.shown.requireView()
        // Waits for the counts to load; the assertions that follow report a failure.
        waitFor { view.findViewById<TextView>(R.id.tv_workouts).text.toString() == "1" }
        // One finished workout with one set of 5 reps: workouts 1, sets 1, reps 5.
        assertEquals("1", view.findViewById<TextView>(R.id.tv_workouts).text.toString())
        assertEquals("1", view.findViewById<TextView>(R.id.tv_sets).text.toString())
        assertEquals("5", view.findViewById<TextView>(R.id.tv_reps).text.toString())
    }

    @Test
    fun muscleAnalysisOfAWorkoutShowsTheFrontViewToTheFreeApp() {
        val (activity, workout) = createWorkout("Legs day")
        // The analysis needs at least one exercise whose muscles it can count.
        addExercise(activity, workout, "Front squat")
        (activity.shown as WorkoutFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_analyzeMuscles))
        idle()
        // The menu action opens the muscle analysis screen.
        assertEquals(R.id.muscleAnalyzeFragment, activity.navController.currentDestination!!.id)
        val view = activity.shown.requireView()
        // the back view is PRO: the free app sees the limit message
        assertEquals(android.view.View.VISIBLE, view.findViewById<android.view.View>(R.id.tv_freeLimitMsg).visibility)
        // The main muscle is filled asynchronously from the workout's exercises.
        assertTrue(waitFor { view.findViewById<TextView>(R.id.ma_tv_mainMuscle).text.isNotEmpty() })
    }
}
