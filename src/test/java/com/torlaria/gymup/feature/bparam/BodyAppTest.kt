package com.torlaria.gymup.feature.bparam

import android.os.Looper
import android.view.View
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration

/** Running the body/notes/users screens from MainActivity: taps, the current screen and its menu. */
abstract class BodyAppTest : AppTest() {

    fun MainActivity.current(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    fun MainActivity.destination() = navController.currentDestination!!.id

    /** The app's views ignore a tap within a second of the clock's start or of the last tap. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        view.performClick()
        idle()
    }

    /** Lists reload 500 ms after a change (debounced). */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    fun MainActivity.tapMainAction() = tap(findViewById(R.id.bt_mainAction))
    fun MainActivity.tapFab() = tap(findViewById(R.id.fab))

    fun MainActivity.menu(id: Int) {
        (current() as MenuProvider).onMenuItemSelected(RoboMenuItem(id))
        idle()
    }

    fun RecyclerView.laidOut(): RecyclerView {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 5000)
        return this
    }

    /** The first shown row whose holder is of the named class, once the list (loaded on Dispatchers.IO) shows one. */
    fun RecyclerView.holder(simpleName: String): RecyclerView.ViewHolder {
        var found: RecyclerView.ViewHolder? = null
        waitUntil {
            laidOut()
            found = (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it) }
                .firstOrNull { it.javaClass.simpleName == simpleName }
            found != null
        }
        return found!!
    }

    /** Waits (bounded) for work the app does on Dispatchers.IO. */
    fun waitUntil(what: () -> Boolean) {
        repeat(100) {
            idle()
            if (what()) return
            Thread.sleep(100)
        }
        assertTrue(what())
    }
}
