/*
 * Robolectric tests that drive the workout screen's menu by passing RoboMenuItem objects to
 * WorkoutFragment.onMenuItemSelected, then check the database through the WorkoutRepo from Koin,
 * or check the navigation state and the started intents. Each test first builds its data through
 * TrainingAppTest's helpers or the repositories. It then selects one item and calls idle(), and
 * confirm() where the item asks for it, before asserting. The sharing tests register a made-up
 * messenger activity for text/plain ACTION_SEND, start the share, and read the shared text out of
 * the intent wrapped in the chooser.
 */
package com.torlaria.gymup.feature.training

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.AddWorkoutUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CreateWorkoutResult
import com.torlaria.gymup.feature.training.domain.usecase.DataInputType
import com.torlaria.gymup.feature.training.domain.usecase.Landmark
import com.torlaria.gymup.feature.training.domain.usecase.LandmarkType
import com.torlaria.gymup.feature.training.presentation.workout.main.WorkoutFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** The workout screen's menu: un-finish, start a planned workout, share the content. */
class WorkoutMenuJobsTest : TrainingAppTest() {

    @Test
    fun aFinishedWorkoutIsReopenedByUnfinish() {
        val (activity, workout) = createWorkout("Legs day")
        (activity.shown as WorkoutFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_finish))
        // Finishing must set finishDateTime before the workout is reopened, so that the un-finish
        // below is seen to clear it.
        idle()
        confirm()
        assertNotNull(koin<WorkoutRepo>().getWorkout(workout.id)!!.finishDateTime)

        // back to the workout through its link (as the notification's "Exercises" button opens it)
        val again = launchMain(Intent().setData(Uri.parse("gymup-internal://workouts/${workout.id}"))).get()
        // The cast on the following line needs the workout screen to be shown, so the destination
        // the link opened is checked first.
        assertEquals(R.id.workoutFragment, again.navController.currentDestination!!.id)
        (again.shown as WorkoutFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_unfinish))
        // No confirm() follows this item, and the finish date must already be null right after
        // idle().
        idle()
        assertNull(koin<WorkoutRepo>().getWorkout(workout.id)!!.finishDateTime)
    }

    @Test
    fun startingAPlannedWorkoutOpensANewWorkoutFromThePlan() {
        // The plan is dated one day ahead: 24 * 3600_000 ms = 86,400,000 ms is added to the
        // current time.
        val (activity, planned) = planWorkout("Arms", System.currentTimeMillis() + 24 * 3600_000L)
        (activity.shown as WorkoutFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_startPlanned))
        idle()
        confirm()

        // single() throws if there is no workout besides the plan, or more than one, so starting
        // must add exactly one new workout.
        val started = koin<WorkoutRepo>().getWorkouts().single { it.id != planned.id }
        assertEquals(planned.id, started.plannedFrom)
        assertEquals("Arms", started.name)
        // The destination stays the workout screen, but its back stack argument must now be the
        // started workout's id, not the plan's.
        assertEquals(R.id.workoutFragment, activity.navController.currentDestination!!.id)
        assertEquals(started.id, activity.navController.currentBackStackEntry!!.arguments!!.getLong("workoutId"))
    }

    /** Shares the shown workout's content with a messenger on the phone; gives the text the chooser carries. */
    private fun shareContent(activity: MainActivity): String {
        // Registering an activity with an ACTION_SEND text/plain filter and the default category
        // gives the share intent a target in Robolectric's package manager.
        val messenger = ComponentName("com.example.messenger", "com.example.messenger.ShareActivity")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(messenger)
            addIntentFilterForActivity(messenger, IntentFilter(Intent.ACTION_SEND, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        (activity.shown as WorkoutFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_share_content))
        idle()
        // Drains the started activities in order until the chooser. nextStartedActivity gives null
        // when none are left, which ends the sequence, and first() then throws.
        val chooser = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        // The typed getParcelableExtra overload is deprecated, hence the suppression. Each !!
        // fails the test if the wrapped intent or its text is absent.
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun sharingAWorkoutSendsItsContentThroughTheChooser() {
        val (activity, workout) = createWorkout("Legs day")
        addExercise(activity, workout, "Front squat")
        val text = shareContent(activity)
        // The shared text is passed as the assertion message, so a failure shows what was sent. It
        // must hold the exercise name and a link.
        assertTrue(text, text.contains("Front squat"))
        assertTrue(text, text.contains("https://"))
    }

    @Test
    fun aWorkoutOfADayWithoutLandmarkTextIsShared() {
        // a program landmark without a day keeps the day's id but gets no landmark text
        val program = Program(Long.MIN_VALUE, null, null, "Split", null, null, null, null)
        koin<ProgramRepo>().addProgram(program)
        val day = Day(programId = program.id, name = "Push", description = null, orderNum = 1)
        koin<DayRepo>().addDayToProgram(program.id, day)
        // The cast fails the test unless the use case returns Success.
        val added = koin<AddWorkoutUseCase>().execute(DataInputType.PERFORMING, dayId = day.id, name = "Push A",
            landmarkType = LandmarkType.PROGRAM, landmark = Landmark(program, null)) as CreateWorkoutResult.Success
        assertEquals(day.id, koin<WorkoutRepo>().getWorkout(added.workoutId)!!.dayId)

        // The workout is opened through the same internal link the first test uses.
        val activity = launchMain(Intent().setData(Uri.parse("gymup-internal://workouts/${added.workoutId}"))).get()
        val text = shareContent(activity)
        assertTrue(text, text.contains("Push A"))
    }
}
