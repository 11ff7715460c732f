/*
 * Tests start and re-delivered intents that route the main activity. Program and exercise links
 * lead to import, internal links open a workout exercise above its workout, and commands open a
 * screen. Routing is read from the nav controller's destination and the arguments of the top
 * back-stack entry. The last step checks that re-delivering the start intent does not route again.
 */
package com.torlaria.gymup.feature.main

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog

/** Links and commands that open a screen when the app is started or brought forward with them. */
class DeepLinksTest : ShellTest() {

    /**
     * Links arrive as ACTION_VIEW intents, as from a browser or another app.
     */
    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    /**
     * Arguments of the top back-stack entry. The !! fails the test when the destination has none.
     */
    private val MainActivity.args get() = navController.currentBackStackEntry!!.arguments!!

    @Test
    fun programAndExerciseLinksOfferTheirImport() {
        // A program link with a code opens the programs list and a dialog offering to import that
        // code.
        val main = launchMain(link("https://service.example/app/get_program.php?code=A1B2C3"))
        val activity = main.get()
        assertEquals(R.id.programsFragment, activity.destination)
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.program_importProgram_msg, "A1B2C3"),
            offer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The offer is dismissed so that it does not overlay the next step.
        offer.dismiss()

        // the app already running: an exercise link opens the exercises handbook with the exercise to import
        main.newIntent(link("gymup-internal://exercises/5f1c2a"))
        // newIntent routes the running activity, unlike the cold start above.
        idle()
        assertEquals(R.id.thExercisesFragment, activity.destination)
        // The exercise's guid is passed on as the importGuid argument.
        assertEquals("5f1c2a", activity.args.getString("importGuid"))
    }

    @Test
    fun internalLinksAndCommandsOpenTheWorkoutItsExerciseAndTimerSettings() {
        // The workout started ten minutes ago and has no finish time, so it is an active workout
        // for the current user.
        val workout = Workout(Long.MIN_VALUE, GlobalContext.get().get<CurrentUserManager>().currUserId, null,
            System.currentTimeMillis() - 600_000, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null)
        GlobalContext.get().get<WorkoutRepo>().addWorkout(workout)
        val wExercises = GlobalContext.get().get<WExerciseRepo>()
        // The workout exercise points to handbook exercise 1, so it refers to an existing
        // exercise.
        val wExercise = wExercises.createEmptyWExercise().apply { thExerciseId = 1 }
        wExercises.addWExerciseToWorkout(workout.id, wExercise)

        // the exercise opens above its workout
        val main = launchMain(link("gymup-internal://wexercises/${wExercise.id}"))
        // The id in the link opens the workout exercise, and the activity keeps the intent that
        // started it for reuse below.
        val activity = main.get()
        val started = activity.intent
        assertEquals(R.id.wExerciseFragment, activity.destination)
        assertEquals(wExercise.id, activity.args.getLong("wExerciseId"))
        // Popping shows that the workout was pushed underneath, so back leads to the exercise's
        // workout.
        activity.navController.popBackStack()
        idle()
        assertEquals(R.id.workoutFragment, activity.destination)
        assertEquals(workout.id, activity.args.getLong("workoutId"))

        // a workout command without its id stays on home
        main.newIntent(Intent().putExtra("command", "openWorkoutWithId"))
        // A workout command without an id does nothing, and home stays shown.
        idle()
        assertEquals(R.id.homeFragment, activity.destination)

        main.newIntent(Intent().putExtra("command", "openTimerSettings"))
        idle()
        // The timer command opens the timer preferences.
        assertEquals(R.id.preferencesTimerFragment, activity.destination)
        // the start intent delivered again is not followed twice
        main.newIntent(started)
        idle()
        // Delivering the start intent again leaves the destination unchanged, so the timer
        // settings are not replaced by the exercise link.
        assertEquals(R.id.preferencesTimerFragment, activity.destination)
    }
}
