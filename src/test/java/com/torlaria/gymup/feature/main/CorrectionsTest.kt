/*
 * Tests the corrections screen. Each test builds data through the workout helpers or repositories,
 * opens the screen from the More tab, presses one preference and checks the stored result. The
 * exercise-relink tests answer the handbook picker by calling its view model through reflection,
 * because the picker then returns to the replace screen.
 */
package com.torlaria.gymup.feature.main

import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.ThExercisesFragment
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.ThExercisesViewModel
import com.torlaria.gymup.feature.training.addExercise
import com.torlaria.gymup.feature.training.createWorkout
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.finishWorkout
import com.torlaria.gymup.feature.training.koin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The corrections screen's actions, run on data made through the workout screens. */
class CorrectionsTest : ShellTest() {

    /**
     * Opening the screen asserts the destination, so a broken entry point fails here rather than
     * later.
     */
    private fun MainActivity.openCorrections() {
        openTab(R.id.moreFragment)
        tap(findViewById(R.id.mtv_correct))
        assertEquals(R.id.preferencesCorrectionsFragment, destination)
    }

    /**
     * Preferences are pressed by key on the fragment on top. A missing key fails at the !!.
     */
    private fun MainActivity.clickPref(key: String) {
        (shownOnTop as PreferenceFragmentCompat).findPreference<Preference>(key)!!.performClick()
        idle()
    }

    @Test
    fun recalculateAllRestoresAWorkoutsStatistic() {
        // finishWorkout goes through the workout screens and gives the activity and the finished
        // workout.
        val (activity, workout) = finishWorkout("Legs", "Squat", "100", "5")
        val repo = koin<WorkoutRepo>()
        // Reads the workout again on each call, so every assertion sees the current database row.
        fun stored() = repo.getWorkouts().single { it.id == workout.id }
        // what finishing stored (the set's weight in the app's default unit), then lost
        val tonnage = stored().tonnageKg!!
        assertTrue(tonnage > 0f)
        // Zeroes the stored statistics, so only the recalculation can restore them.
        stored().apply { tonnageKg = 0f; setsAmount = 0 }.also { repo.saveWorkout(it) }
        activity.openCorrections()
        activity.clickPref("btn_calcAllTrainings")
        // The recalculation is asynchronous. waitFor returns whether the tonnage came back to the
        // value finishing stored.
        assertTrue(waitFor { stored().tonnageKg == tonnage })
        // The one finished set is counted again.
        assertEquals(1, stored().setsAmount)
    }

    @Test
    fun markKnownExercisesAsFavorite() {
        val (activity, _) = finishWorkout("Legs", "Squat", "100", "5")
        val repo = koin<ThExerciseRepo>()
        // Finishing a workout does not mark its exercise as favorite.
        assertFalse(repo.findOrAdd("Squat")!!.isFavorite)
        activity.openCorrections()
        activity.clickPref("btn_markKnownExsAsFavorite")
        assertTrue(repo.findOrAdd("Squat")!!.isFavorite)
        // The toast reports the number of exercises marked, passed as the string "1".
        assertEquals(activity.getString(R.string.pref_addKnownToFavoriteThEx_msg, "1"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun replacedWorkoutCommentShowsOnTheWorkout() {
        val (activity, workout) = createWorkout("Push")
        val repo = koin<WorkoutRepo>()
        repo.saveWorkout(workout.copy(comment = "Heavy"))
        // Long.MIN_VALUE as the id lets addWorkout store a second workout whose comment, "Light",
        // becomes the replacement choice.
        repo.addWorkout(workout.copy(id = Long.MIN_VALUE, comment = "Light"))
        // Confirms the first save before the replacement runs.
        assertEquals("Heavy", repo.getWorkout(workout.id)!!.comment)
        activity.openCorrections()
        activity.clickPref("btn_replaceComment")
        activity.findViewById<Spinner>(R.id.sp_commentType).setSelection(2)  // workout comments
        // each side picks from the workouts' comments (row 0 is the filter, then alphabetical)
        for ((side, row) in listOf(R.id.tv_commentFrom to 1, R.id.tv_commentTo to 2)) {
            // Each side opens the comment list. With two comments sorted alphabetically, row 1 is
            // "Heavy" and row 2 is "Light", so "Heavy" is replaced with "Light".
            tap(activity.findViewById(side))
            tapRow(activity.shown.requireView().findViewById<RecyclerView>(R.id.rv_items), row)
        }
        // Replacing rewrites every workout comment equal to the "from" value.
        tap(activity.findViewById(R.id.btn_replace))
        assertEquals("Light", repo.getWorkout(workout.id)!!.comment)
    }

    /** On the handbook picker the replace screen opens: the picker's own answer to a tapped row. */
    private fun MainActivity.pickThExercise(section: Int, id: Long) {
        tap(findViewById<View>(section))
        assertEquals(R.id.thExercisesFragment, destination)
        // The view model sits behind a Kotlin delegate field named "viewModel$delegate". Renaming
        // the property breaks this lookup. Reading the Lazy value yields the instance the fragment
        // uses.
        val field = ThExercisesFragment::class.java.getDeclaredField("viewModel\$delegate").apply { isAccessible = true }
        ((field.get(shown) as Lazy<*>).value as ThExercisesViewModel).onThExerciseSelected(id)
        idle()
        // In this flow the picker returns to the replace screen with the selected exercise.
        assertEquals(R.id.replaceThExerciseFragment, destination)
    }

    @Test
    fun relinkExerciseDataToAnotherExercise() {
        val (activity, workout) = createWorkout("Push")
        addExercise(activity, workout, "Bench press")
        // findOrAdd creates the exercise when it is absent, so "Floor press" exists as a target.
        val from = koin<ThExerciseRepo>().findOrAdd("Bench press")!!
        val to = koin<ThExerciseRepo>().findOrAdd("Floor press")!!
        activity.openCorrections()
        activity.clickPref("btn_relinkExerciseDataToAnother")
        activity.pickThExercise(R.id.ll_exerciseSectionFrom, from.id)
        activity.pickThExercise(R.id.ll_exerciseSectionTo, to.id)
        tap(activity.findViewById(R.id.btn_replace))
        // The workout's single root exercise now points to the target handbook exercise.
        assertEquals(to.id, koin<WExerciseRepo>().getWorkoutRootExercises(workout.id).single().thExerciseId)
    }

    @Test
    fun relinkingAnExerciseToItselfKeepsIt() {
        val (activity, workout) = createWorkout("Push")
        addExercise(activity, workout, "Floor press")
        val exercise = koin<ThExerciseRepo>().findOrAdd("Floor press")!!
        // The exercise counts as added by the user, which is the kind that can be offered for
        // deletion after a relink.
        assertTrue(exercise.isAddedByUser)
        activity.openCorrections()
        activity.clickPref("btn_relinkExerciseDataToAnother")
        activity.pickThExercise(R.id.ll_exerciseSectionFrom, exercise.id)
        activity.pickThExercise(R.id.ll_exerciseSectionTo, exercise.id)
        // The last dialog is kept, so a new dialog can be told apart by identity after the tap.
        val dialogBefore = ShadowDialog.getLatestDialog()
        tap(activity.findViewById(R.id.btn_replace))
        // the user says yes to whatever the app asks next (deleting the source it takes for emptied)
        if (ShadowDialog.getLatestDialog() !== dialogBefore) confirm()
        // Relinking an exercise to itself leaves it stored.
        assertNotNull(koin<ThExerciseRepo>().getThExercise(exercise.id))
        // The toast shows the not-filled error instead.
        assertEquals(activity.getString(R.string.thexercise_notFilled_error), ShadowToast.getTextOfLatestToast())
    }
}
