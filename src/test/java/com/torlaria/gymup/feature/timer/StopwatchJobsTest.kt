/*
 * Starts the stopwatch from the More tab's timers list and checks that pausing freezes the count.
 * Simulated main-looper time drives the ticks. The result text is compared with 7 seconds
 * formatted by toDurationAsTime2BySec.
 */
package com.torlaria.gymup.feature.timer

import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlaria.gymup.R
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.feature.timer.stopwatch.presentation.StopwatchTimerActivity
import com.torlaria.gymup.feature.training.TrainingAppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StopwatchJobsTest : TrainingAppTest() {

    @Test
    fun stopwatchFromTheTimersMenuCountsUntilPaused() {
        val activity = launchMain().get()
        // Selecting the bottom navigation item switches to the More tab, where the timers row is.
        activity.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.moreFragment
        idle()
        tap(activity.findViewById<android.view.View>(R.id.mtv_timers))
        assertEquals(R.id.timersFragment, activity.navController.currentDestination!!.id)
        val list = activity.shown.requireView().findViewById<ListView>(R.id.lv_items)
        // The first row of the timers list starts the stopwatch, as the started activity's class
        // confirms.
        list.performItemClick(list, 0, 0)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(StopwatchTimerActivity::class.java.name, started.component!!.className)
        val stopwatch = Robolectric.buildActivity(StopwatchTimerActivity::class.java, started).setup().get()
        tap(stopwatch.findViewById<android.view.View>(R.id.btn_start))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6400)) // the pause tap comes 1.1 s later: 7 ticks
        tap(stopwatch.findViewById<android.view.View>(R.id.btn_pause))
        // Five more simulated seconds after the pause must leave the shown time at 7 seconds; a
        // running stopwatch would read about 12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(7L.toDurationAsTime2BySec(), stopwatch.findViewById<TextView>(R.id.tv_resultTime).text.toString())
    }
}
