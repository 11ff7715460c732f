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

    fun MainActivity.destination() = navController.currentDestination!!.id

    /** Lists reload 500 ms after a change (debounced). */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    fun MainActivity.tapMainAction() = tap(findViewById(R.id.bt_mainAction))
    fun MainActivity.tapFab() = tap(findViewById(R.id.fab))

    fun MainActivity.menu(id: Int) {
        (shown as MenuProvider).onMenuItemSelected(RoboMenuItem(id))
        idle()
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

    fun waitUntil(what: () -> Boolean) = assertTrue(waitFor(what))
}
