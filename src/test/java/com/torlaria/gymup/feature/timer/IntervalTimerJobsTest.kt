/*
 * Runs the interval timer from an exercise measured in time and checks that each finished work
 * interval is saved as a set of that exercise. The settings screen is reached through the exercise
 * screen's menu and its fields are filled. The started IntervalTimerActivity is then built from
 * the recorded intent before simulated time is advanced.
 */
package com.torlaria.gymup.feature.timer

import android.widget.EditText
import androidx.core.view.MenuProvider
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.timer.interval.presentation.main.IntervalTimerActivity
import com.torlaria.gymup.feature.training.TrainingAppTest
import com.torlaria.gymup.feature.training.addExercise
import com.torlaria.gymup.feature.training.createWorkout
import com.torlaria.gymup.feature.training.koin
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration

class IntervalTimerJobsTest : TrainingAppTest() {

    @Test
    fun workIntervalsOfAnExerciseBecomeItsSets() {
        val (activity, workout) = createWorkout("Core")
        val wExercise = addExercise(activity, workout, "Plank", measureTime = true)
        activity.tapRow()
        (activity.shown as MenuProvider).onMenuItemSelected(RoboMenuItem(R.id.menu_intervalTimer))
        idle()
        assertEquals(R.id.intervalTimerSettingsFragment, activity.navController.currentDestination!!.id)
        val view = activity.shown.requireView()
        // No preparation, 3 s work, 2 s rest, 2 intervals.
        view.findViewById<EditText>(R.id.et_preparation).setText("0")
        view.findViewById<EditText>(R.id.et_work).setText("3")
        view.findViewById<EditText>(R.id.et_rest).setText("2")
        view.findViewById<EditText>(R.id.et_intervals).setText("2")
        tap(view.findViewById<android.view.View>(R.id.btn_start))
        // The start button only records the activity start; the intent is read back from the
        // application's shadow.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(IntervalTimerActivity::class.java.name, started.component!!.className)
        Robolectric.buildActivity(IntervalTimerActivity::class.java, started).setup()
        // work 3 s, rest 2 s, work 3 s
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))

        // Nine simulated seconds cover the program's eight plus a margin. Each 3 s work interval
        // becomes one set of 3 / 60 = 0.05 minutes, hence two sets of 0.05.
        val sets = koin<SetRepo>().getSets(wExercise.id)
        assertEquals(2, sets.size)
        assertEquals(listOf(0.05f, 0.05f), sets.map { it.timeMin })
    }
}
