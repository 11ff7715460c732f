/*
 * Holds the steps that the training tests share, driving the real screens as a user would instead
 * of writing to the repositories. createWorkout starts from the launch command or a program day
 * and ends on the workout screen. addExercise picks a handbook exercise through the picker's view
 * model and saves it. enterSet fills and saves the shown set editor, and finishWorkout chains
 * these steps up to the results screen. Each step idles the main looper, or waits for the
 * navigation, before asserting the destination, so a later step always starts on the screen it
 * expects. Results are read back through koin-provided repositories.
 */
package com.torlaria.gymup.feature.training

import android.content.Intent
import android.os.Looper
import android.view.View
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.widget.EditText
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.NavHostFragment
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.ThExercisesFragment
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.ThExercisesViewModel
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.presentation.workout.addedit.WorkoutInfoAeFragment
import org.junit.Assert.assertEquals
import org.koin.java.KoinJavaComponent
import org.robolectric.fakes.RoboMenuItem
import androidx.core.view.MenuProvider

/** Reaching the part's screens as the app does: the command intent, the editor, the FAB and the handbook picker. */
abstract class TrainingAppTest : AppTest() {
    /** Taps the row at [position] of the shown screen's list once the list has laid it out. */
    fun MainActivity.tapRow(position: Int = 0) = tapRow(shown.requireView().findViewById(R.id.rv_items), position)

    /** Workout with one exercise, opened by tapping its row on the workout screen. */
    fun openExercise(workoutName: String = "Push", exerciseName: String = "Bench press"): Pair<MainActivity, WExercise> {
        // The workout's name must be unique in the test, because createWorkout finds the workout
        // by its name.
        val (activity, workout) = createWorkout(workoutName)
        val wExercise = addExercise(activity, workout, exerciseName)
        // A tap on the first row opens the workout's only exercise.
        activity.tapRow()
        assertEquals(R.id.wExerciseFragment, activity.navController.currentDestination!!.id)
        return activity to wExercise
    }
}

// The steps below serve the part's tests on other bases too (the backend's): extensions of AppTest.

inline fun <reified T : Any> koin(): T = KoinJavaComponent.get(T::class.java)

/** "Create workout" from the start command, named, without program landmark; ends on the workout screen. */
fun AppTest.createWorkout(name: String, dayId: Long? = null): Pair<MainActivity, Workout> {
    // with a program day: from the home calendar's "workout of a day" entry
    val activity = if (dayId == null) launchMain(Intent().putExtra("command", "createWorkout")).get()
    else launchMain().get().also {
        // Only the day argument is set; the others are passed as Long.MIN_VALUE.
        it.navController.navigate(com.torlaria.gymup.feature.main.presentation.home.home.HomeFragmentDirections
            .actionHomeFragmentToWorkoutInfoAeFragment(Long.MIN_VALUE, Long.MIN_VALUE, dayId, Long.MIN_VALUE))
        // Runs the navigation before the editor is read.
        idle()
    }
    // The cast fails if any screen other than the workout editor is shown.
    val screen = activity.shown as WorkoutInfoAeFragment
    screen.requireView().findViewById<EditText>(R.id.et_name).setText(name)
    // Without a day the "no landmark" choice is made here; with a day the editor keeps its own
    // choice.
    if (dayId == null) screen.requireView().findViewById<RadioButton>(R.id.rb_noLandmark).isChecked = true
    screen.onMenuItemSelected(RoboMenuItem(R.id.menu_addOrSave))
    // The waitFor result is not checked; the assertion after it reports a failed navigation.
    waitFor { activity.navController.currentDestination!!.id == R.id.workoutFragment }
    assertEquals(R.id.workoutFragment, activity.navController.currentDestination!!.id)
    // single() fails if two workouts share the name.
    return activity to koin<WorkoutRepo>().getWorkouts().single { it.name == name }
}

/** On the workout screen: FAB, pick [exerciseName] in the handbook picker, save. */
fun AppTest.addExercise(activity: MainActivity, workout: Workout, exerciseName: String, measureTime: Boolean = false): WExercise {
    // The handbook exercise is found or added first, so its id can be chosen in the picker.
    val thExercise = koin<ThExerciseRepo>().findOrAdd(exerciseName)!!
    tap(activity.findViewById<View>(R.id.fab))
    // The FAB on the workout screen opens the handbook picker.
    assertEquals(R.id.thExercisesFragment, activity.navController.currentDestination!!.id)
    // the picker's own answer to a tapped row
    val picker = activity.shown as ThExercisesFragment
    // A `by` delegated property keeps its Lazy in a field named with the suffix "$delegate", read
    // here by reflection, so the selection goes through the picker's own view model.
    val field = ThExercisesFragment::class.java.getDeclaredField("viewModel\$delegate").apply { isAccessible = true }
    ((field.get(picker) as Lazy<*>).value as ThExercisesViewModel).onThExerciseSelected(thExercise.id)
    idle()
    // Choosing an exercise opens its info editor before it is added.
    assertEquals(R.id.exerciseInfoAeFragment, activity.navController.currentDestination!!.id)
    // Only when asked, the exercise is marked to measure time.
    if (measureTime) activity.shown.requireView().findViewById<android.widget.CheckBox>(R.id.cb_measureTime).isChecked = true
    (activity.shown as androidx.core.view.MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_addOrSave))
    // Lets the save and the return to the workout screen complete.
    idle()
    // last() returns the newest root exercise made from this handbook entry when the same one was
    // added more than once.
    return koin<WExerciseRepo>().getWorkoutRootExercises(workout.id).last { it.thExerciseId == thExercise.id }
}

/**
 * Fills weight and reps on the set editor that is shown and saves it; weight is typed in the
 * screen's unit.
 */
fun AppTest.enterSet(activity: MainActivity, weight: String, reps: String) {
    val view = activity.shown.requireView()
    view.findViewById<EditText>(R.id.et_weight).setText(weight)
    view.findViewById<EditText>(R.id.et_reps).setText(reps)
    (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_addOrSave))
    idle()
}

/** A planned workout at [startAt], made in the editor the home calendar opens for that date; ends on its screen. */
fun AppTest.planWorkout(name: String, startAt: Long): Pair<MainActivity, Workout> {
    // Opens the app at home, whose calendar editor takes the planned start as its last argument.
    val activity = launchMain().get()
    activity.navController.navigate(com.torlaria.gymup.feature.main.presentation.home.home.HomeFragmentDirections
        .actionHomeFragmentToWorkoutInfoAeFragment(Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, startAt))
    idle()
    val view = activity.shown.requireView()
    view.findViewById<EditText>(R.id.et_name).setText(name)
    view.findViewById<RadioButton>(R.id.rb_noLandmark).isChecked = true
    // Choosing planning makes the workout a plan for the given start.
    tap(view.findViewById(R.id.rb_planning))
    (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_addOrSave))
    // The editor returns to the workout's screen after saving.
    waitFor { activity.navController.currentDestination!!.id == R.id.workoutFragment }
    val workout = koin<WorkoutRepo>().getWorkouts().single { it.name == name }
    // The planned workout is expected to store 0L in plannedTo.
    assertEquals(0L, workout.plannedTo)
    return activity to workout
}

/** A workout with one set of [exerciseName], finished from its menu; ends on its results screen. */
fun AppTest.finishWorkout(name: String, exerciseName: String, weight: String, reps: String, dayId: Long? = null): Pair<MainActivity, Workout> {
    val (activity, workout) = createWorkout(name, dayId)
    addExercise(activity, workout, exerciseName)
    // Opens the exercise just added, the only row in the list.
    tapRow(activity.shown.requireView().findViewById(R.id.rv_items), 0)
    tap(activity.findViewById(R.id.fab))
    enterSet(activity, weight, reps)
    // Back from the exercise to the workout screen, whose menu holds the finish action.
    activity.navController.popBackStack()
    idle()
    (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_finish))
    // The finish action asks for confirmation; after idling, the latest dialog's positive button
    // confirms it.
    idle()
    (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
    // Finishing ends on the results screen, which ResultsJobsTest reads.
    assertEquals(R.id.workoutResultsFragment, activity.navController.currentDestination!!.id)
    return activity to workout
}
