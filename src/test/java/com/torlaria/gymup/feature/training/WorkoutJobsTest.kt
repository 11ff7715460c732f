/*
 * Runs whole workout jobs from the app's screens: creating, adding an exercise, finishing, opening
 * from the workouts list, repeating, deleting, and two cases in the workout editor. Each test
 * starts from createWorkout or launchMain and triggers a screen's menu item through
 * onMenuItemSelected with a RoboMenuItem. It lets the app settle with idle, answers any
 * confirmation with confirm, and then checks both the current navigation destination and what the
 * repositories hold.
 */
package com.torlaria.gymup.feature.training

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.presentation.workout.main.WorkoutFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import android.widget.RadioButton
import androidx.core.view.MenuProvider
import com.torlaria.gymup.feature.main.presentation.home.home.HomeFragmentDirections
import com.torlaria.gymup.feature.main.presentation.notebooks.NotebooksFragmentDirections
import com.torlaria.gymup.feature.training.presentation.workouts.WorkoutsFragment

class WorkoutJobsTest : TrainingAppTest() {

    @Test
    fun createsAnEmptyWorkoutAndOpensIt() {
        val (_, workout) = createWorkout("Legs day")
        // A fresh workout has neither a landmark nor a finish time.
        assertNull(workout.landmark)
        assertNull(workout.finishDateTime)
    }

    @Test
    fun addsAnExerciseChosenInTheHandbook() {
        val (activity, workout) = createWorkout("Legs day")
        val wExercise = addExercise(activity, workout, "Front squat")
        // After the handbook pick the app is back on the workout screen, and the new exercise
        // belongs to this workout.
        assertEquals(R.id.workoutFragment, activity.navController.currentDestination!!.id)
        assertEquals(workout.id, wExercise.workoutId)
    }

    @Test
    fun finishingAWorkoutOpensItsResults() {
        val (activity, workout) = createWorkout("Legs day")
        (activity.shown as WorkoutFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_finish))
        idle()
        // Finishing asks first: the results screen and the finish time are checked only after
        // confirming.
        confirm()
        assertEquals(R.id.workoutResultsFragment, activity.navController.currentDestination!!.id)
        assertNotNull(koin<WorkoutRepo>().getWorkout(workout.id)!!.finishDateTime)
    }

    @Test
    fun workoutsListOpensAWorkout() {
        val (activity, workout) = createWorkout("Legs day")
        // The workouts list is reached by the user's route: back to home, the notebooks tab in the
        // bottom bar, then its action to the workouts screen.
        activity.navController.popBackStack(R.id.homeFragment, false)
        activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bnv_navigation)
            .selectedItemId = R.id.notebooksFragment
        idle()
        activity.navController.navigate(NotebooksFragmentDirections.actionNotebooksFragmentToWorkoutsFragment())
        idle()
        val screen = activity.shown as WorkoutsFragment
        // No grouping is chosen, and the wait below holds until the list's first entry is a
        // WorkoutItem, before the row is tapped.
        screen.onMenuItemSelected(RoboMenuItem(R.id.menu_noGrouping))
        val list = screen.requireView().findViewById<RecyclerView>(R.id.rv_items)
        waitFor { (list.adapter as androidx.recyclerview.widget.ListAdapter<*, *>).currentList.firstOrNull() is
            com.torlaria.gymup.feature.training.presentation.workouts.model.WorkoutItem }
        activity.tapRow()
        assertEquals(R.id.workoutFragment, activity.navController.currentDestination!!.id)
        // The opened screen must carry this workout's id as its workoutId argument.
        assertEquals(workout.id, activity.navController.currentBackStackEntry!!.arguments!!.getLong("workoutId"))
    }

    @Test
    fun repeatingAWorkoutCreatesACopyWithItsExercises() {
        val (activity, workout) = createWorkout("Legs day")
        addExercise(activity, workout, "Front squat")
        (activity.shown as WorkoutFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_repeatWorkout))
        idle()
        // Repeating first opens the workout info editor; saving there with menu_addOrSave creates
        // the copy.
        assertEquals(R.id.workoutInfoAeFragment, activity.navController.currentDestination!!.id)
        (activity.shown as androidx.core.view.MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_addOrSave))
        // The save is awaited through the repo: the wait holds until it lists two workouts, the
        // original and the copy.
        waitFor { koin<WorkoutRepo>().getWorkouts().size == 2 }

        val copy = koin<WorkoutRepo>().getWorkouts().single { it.id != workout.id }
        assertEquals(R.id.workoutFragment, activity.navController.currentDestination!!.id)
        val exercises = koin<com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo>().getWorkoutRootExercises(copy.id)
        // The copy holds the original's one exercise, matched by its handbook id.
        assertEquals(listOf(koin<com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo>().findOrAdd("Front squat")!!.id),
            exercises.map { it.thExerciseId })
    }

    @Test
    fun deletingAWorkoutRemovesItAndLeaves() {
        val (activity, workout) = createWorkout("Legs day")
        (activity.shown as WorkoutFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_delete))
        idle()
        // After the confirmation the workout is gone from the repo and the app is back on home.
        confirm()
        assertNull(koin<WorkoutRepo>().getWorkout(workout.id))
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)
    }

    @Test
    fun aDurationPickerOpenWhileTheScreenRotatesClosesRatherThanDroppingThePick() {
        // The command extra opens the workout editor; the activity comes as a controller so
        // recreate() can rebuild it as a rotation would.
        val main = launchMain(android.content.Intent().putExtra("command", "createWorkout"))
        val view = main.get().shown.requireView()
        // The duration field is tapped with the inputting mode chosen, and must open a
        // PickDurationFragment.
        tap(view.findViewById(R.id.rb_inputting))
        tap(view.findViewById(R.id.tv_duration))
        assertTrue(main.get().supportFragmentManager.fragments.any { it is PickDurationFragment })

        // the rebuilt picker has no listener to take the duration: it closes, and the editor stays
        main.recreate()
        idle()
        assertTrue(main.get().supportFragmentManager.fragments.none { it is PickDurationFragment })
        assertEquals(R.id.workoutInfoAeFragment, main.get().navController.currentDestination!!.id)
    }

    @Test
    fun clearingAFutureDateCreatesAWorkoutToPerformNotAPlan() {
        val activity = launchMain().get()
        // The editor is opened for a time two days ahead, 2 × 24 × 3,600,000 = 172,800,000 ms
        // after now, with the three other arguments at Long.MIN_VALUE.
        activity.navController.navigate(HomeFragmentDirections.actionHomeFragmentToWorkoutInfoAeFragment(
            Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, System.currentTimeMillis() + 2 * 24 * 3600_000L))
        idle()
        val view = activity.shown.requireView()
        // A future date makes the editor start in planning mode.
        assertTrue(view.findViewById<RadioButton>(R.id.rb_planning).isChecked)
        view.findViewById<EditText>(R.id.et_name).setText("Arms")
        view.findViewById<RadioButton>(R.id.rb_noLandmark).isChecked = true
        // The date is cleared after naming the workout and choosing no landmark, and then the
        // workout is saved.
        tap(view.findViewById(R.id.iv_clear))
        (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_addOrSave))
        waitFor { activity.navController.currentDestination!!.id == R.id.workoutFragment }

        val workout = koin<WorkoutRepo>().getWorkouts().single { it.name == "Arms" }
        // With the date cleared, the workout is stored with no planned time and unfinished: one to
        // perform rather than a plan.
        assertNull(workout.plannedTo)
        assertNull(workout.finishDateTime)
    }
}
