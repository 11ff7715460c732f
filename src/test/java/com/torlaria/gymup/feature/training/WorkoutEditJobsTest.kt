/*
 * Edits a workout on its own screen and checks each change in storage, and for the comment also on
 * screen. Each test gets a workout and its activity from createWorkout and adds handbook exercises
 * with addExercise. It then drives the screen by taps, a long tap, the action mode menu or the
 * adapter's move call, and finally reads WorkoutRepo or WExerciseRepo from koin. Exercises are
 * compared by handbook id, looked up by name through thIds.
 */
package com.torlaria.gymup.feature.training

import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.dialog.Enter1ValueBottomFragment
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.presentation.workout.main.WExercisesAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem
import com.torlaria.gymup.feature.training.presentation.workout.main.WorkoutFragment

/** Changing a workout on its screen: comment, superset of two exercises, order of the exercises. */
class WorkoutEditJobsTest : TrainingAppTest() {

    /**
     * Waits until the adapter reports exactly rows items before handing the list out, so later
     * lookups by adapter position do not run on a list still being filled; a count that never
     * matches fails the test here, as with exercisesList(2) after two added exercises.
     */
    private fun MainActivity.exercisesList(rows: Int): RecyclerView {
        val list = shown.requireView().findViewById<RecyclerView>(R.id.rv_items)
        assertTrue(waitFor { list.adapter!!.itemCount == rows })
        return list.laidOut()
    }

    /**
     * Ids come back in the order of the names, so callers compare them as a list where order
     * matters and as a set where it does not.
     */
    private fun thIds(vararg names: String) = names.map { koin<ThExerciseRepo>().findOrAdd(it)!!.id }

    @Test
    fun aCommentTypedOnTheWorkoutIsSaved() {
        val (activity, workout) = createWorkout("Legs day")
        tap(activity.findViewById<View>(R.id.cv_comment).findViewById(R.id.tv_title))
        // single() also fails the test if the title tap opened no sheet or more than one.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<Enter1ValueBottomFragment>().single()
        dialog.requireView().findViewById<EditText>(R.id.et_value).setText("Knee felt weak")
        tap(dialog.requireView().findViewById(R.id.iv_add))

        assertEquals("Knee felt weak", koin<WorkoutRepo>().getWorkout(workout.id)!!.comment)
        // Checked in both places: the stored workout and the comment field shown on the screen.
        assertEquals("Knee felt weak",
            activity.findViewById<View>(R.id.cv_comment).findViewById<EditText>(R.id.et_text).text.toString())
    }

    @Test
    fun aCommentSheetOpenWhileTheScreenRotatesClosesRatherThanSavingToNobody() {
        val workout = createWorkout("Legs day").second
        // The workout screen is opened on an activity from launchMain, whose recreate() rebuilds
        // it as a rotation would.
        val main = launchMain()
        main.get().navController.navigate(R.id.workoutFragment, bundleOf("workoutId" to workout.id, "actionOnStart" to Int.MIN_VALUE))
        idle()
        tap(main.get().findViewById<View>(R.id.cv_comment).findViewById(R.id.tv_title))
        assertTrue(main.get().supportFragmentManager.fragments.any { it is Enter1ValueBottomFragment })

        // the rebuilt sheet has no listener to take the comment: it closes, and the workout stays
        main.recreate()
        idle()
        assertTrue(main.get().supportFragmentManager.fragments.none { it is Enter1ValueBottomFragment })
        assertEquals(R.id.workoutFragment, main.get().navController.currentDestination!!.id)
    }

    @Test
    fun twoSelectedExercisesAreCombinedIntoASuperset() {
        val (activity, workout) = createWorkout("Legs day")
        addExercise(activity, workout, "Front squat")
        addExercise(activity, workout, "Lunge")
        val list = activity.exercisesList(2)
        // long tap selects the first, a tap adds the second, then the selection's "combine" action
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        idle()
        tapRow(list, 1)
        // actionMode is non-null only if the long click started a selection; the combine action
        // then runs from its menu.
        activity.actionMode!!.menu.performIdentifierAction(R.id.menu_combineToSuperset, 0)
        idle()

        val repo = koin<WExerciseRepo>()
        // After combining, the workout has exactly one root exercise, the superset, and the two
        // exercises are its children.
        val superset = repo.getWorkoutRootExercises(workout.id).single()
        assertTrue(superset.hasChild)
        assertEquals(thIds("Front squat", "Lunge").toSet(), repo.getChildWExercises(superset).map { it.thExerciseId }.toSet())
    }

    @Test
    fun aDraggedExerciseKeepsItsNewPlace() {
        val (activity, workout) = createWorkout("Legs day")
        addExercise(activity, workout, "Front squat")
        addExercise(activity, workout, "Lunge")
        // the drag handle's move across one row, as the list's touch helper reports it
        assertTrue((activity.exercisesList(2).adapter as WExercisesAdapter).onItemMove(0, 1))
        // the next menu action keeps the order first
        (activity.shown as WorkoutFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_settings))
        idle()

        // Compared as a list: after moving row 0 to row 1, Lunge is expected first and Front squat
        // second.
        assertEquals(thIds("Lunge", "Front squat"),
            koin<WExerciseRepo>().getWorkoutRootExercisesWithSort(workout).map { it.thExerciseId })
    }
}
