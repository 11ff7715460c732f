/*
 * Checks the rest timer chain. Saving a set makes its workout the active one, stores a future
 * alarm time in ActiveWorkoutManager and schedules a system alarm; the timers bar then opens
 * TimerActivity. The exercise's restAfterWorking is set to 90 through WExerciseRepo before the set
 * is added, so there is a rest period to time.
 */
package com.torlaria.gymup.feature.timer

import android.app.AlarmManager
import android.widget.EditText
import androidx.core.view.MenuProvider
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.timer.rest.TimerActivity
import com.torlaria.gymup.feature.training.TrainingAppTest
import com.torlaria.gymup.feature.training.addExercise
import com.torlaria.gymup.feature.training.createWorkout
import com.torlaria.gymup.feature.training.koin
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class RestTimerJobsTest : TrainingAppTest() {

    @Test
    fun aSetInTheActiveWorkoutArmsTheRestAlarmAndOpensTheRestTimer() {
        // the phone allows exact alarms (Android 12+ grant)
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val (activity, workout) = createWorkout("Pull")
        val wExercise = addExercise(activity, workout, "Deadlift")
        // 90 s of rest after a working set, as set on the exercise's rest line
        val exercises = koin<com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo>()
        // Reads, changes and saves back the stored exercise, then idles so the save finishes
        // before the set is entered.
        exercises.saveWExercise(exercises.getWExercise(wExercise.id)!!.apply { restAfterWorking = 90 })
        idle()
        activity.tapRow()
        tap(activity.findViewById<android.view.View>(R.id.fab))
        val setScreen = activity.shown.requireView()
        setScreen.findViewById<EditText>(R.id.et_weight).setText("100")
        setScreen.findViewById<EditText>(R.id.et_reps).setText("3")
        (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_addOrSave))

        val manager = koin<ActiveWorkoutManager>()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Waits for both the future alarm time and a scheduled alarm; the assertions after it then
        // report which part failed.
        waitFor { (manager.alarmTime ?: 0L) > System.currentTimeMillis() && alarms.scheduledAlarms.isNotEmpty() }
        assertEquals(workout.id, manager.activeWorkout!!.id)
        assertTrue((manager.alarmTime ?: 0L) > System.currentTimeMillis())
        assertTrue(alarms.scheduledAlarms.isNotEmpty())

        // the timers bar: time since the last set opens the rest timer screen
        tap(activity.findViewById<android.view.View>(R.id.tev_fromAddingLastSet)
            .findViewById<android.view.View>(R.id.ch_spentTime))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(TimerActivity::class.java.name, started.component!!.className)
        // The activity is built from the recorded intent, and its title must be the rest timer
        // string.
        val timer = Robolectric.buildActivity(TimerActivity::class.java, started).setup().get()
        idle()
        assertEquals(app.getString(R.string.title_restTimer), timer.title.toString())
    }
}
