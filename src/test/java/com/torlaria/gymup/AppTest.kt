/*
 * Gives Robolectric tests a user's-eye toolkit over the real application. It launches the launcher
 * activity through the package's own launch intent, drains the main looper, finds the shown
 * fragment, and taps views only when a user could. tap and tapRow move the looper clock past the
 * app's one-second tap guard first, and waitFor polls for background work by alternating looper
 * time with real sleeps. Helpers assert rather than return failures, so a test stops at the first
 * step a user couldn't take.
 */
package com.torlaria.gymup

import android.app.KeyguardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Base of the tests that run the app as the system starts it: GymupApp from the manifest, then its activities. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    /** GymupApp starts Koin in onCreate; each test gets a fresh application. */
    @After fun stopApp() = stopKoin().let { }

    /** Starts the launcher activity (with [intent]'s extras or data when given) and runs what it posted. */
    fun launchMain(intent: Intent? = null): ActivityController<MainActivity> {
        // Robolectric's keyguard answers an unlocked screen's dismiss request through the callback, which the
        // app leaves null: a locked screen (as on a phone lying on the bench) keeps the request pending instead
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Extras are merged into the launch intent, but data is replaced, with null clearing it,
        // so a given intent's data always wins.
        intent?.let { launch.putExtras(it).setData(it.data) }
        // setup drives the activity through create, start, post-create, resume and visible before
        // the looper is drained.
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Fails with a cast exception if the activity hosts no NavHostFragment under that id.
     */
    val MainActivity.navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /** The screen the navigation host shows now. */
    val MainActivity.shown: Fragment
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    /**
     * A user's tap: the app's views drop a tap within 1 s of the last one (the clock starts near 0), so the clock moves on
     * first. A finger reaches only a view that the laid-out window shows with a size.
     */
    fun tap(view: View) {
        // 1100 ms is just past the 1 s window, so even a tap right after the previous one gets
        // through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        fun name(v: View) = runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault(v.javaClass.simpleName)
        val name = name(view)
        // Walks up from the view to the first ancestor that isn't VISIBLE, only to name it in the
        // failure message.
        val hidden = generateSequence(view) { it.parent as? View }.firstOrNull { it.visibility != View.VISIBLE }
        assertTrue("$name is not shown" + (hidden?.let { " (${name(it)} is hidden)" } ?: ""), view.isShown)
        assertTrue("$name has no size: ${view.width}x${view.height}", view.width > 0 && view.height > 0)
        view.performClick()
        idle()
    }

    /** Waits (bounded) for work the app does on Dispatchers.IO, running the main looper meanwhile; true once [check] holds. */
    fun waitFor(check: () -> Boolean): Boolean {
        // At most 100 rounds of 50 ms of looper time and 50 ms of real sleep, which is about 5 s
        // of each before the last check.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (check()) return true
            Thread.sleep(50)
        }
        return check()
    }

    /** Lays the list out at a phone's size, so its rows get holders. */
    fun RecyclerView.laidOut(): RecyclerView {
        // A fixed 1080 by 5000 pixel box; rows beyond what fits in 5000 px get no holder.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 5000)
        return this
    }

    /** Scrolls the list to the row at [position], as a user does, and returns the row it shows there. */
    fun ListView.shownRow(position: Int): View {
        setSelection(position)
        idle()
        // Child indexes count from the first visible row, so the position is shifted by
        // firstVisiblePosition.
        return getChildAt(position - firstVisiblePosition)
    }

    /** Answers the dialog the app shows now with its positive button. */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Taps the row the list shows at [position] once the list has that row (a list loaded off the main thread or through a
     * diff takes its rows later) and the app's pending work has run (a row it rebinds meanwhile is replaced).
     */
    fun tapRow(list: RecyclerView, position: Int) {
        // The wait's answer is dropped; the assertion below reports the row count if the row never
        // came.
        waitFor { (list.adapter?.itemCount ?: 0) > position }
        assertTrue("rows: ${list.adapter?.itemCount}", (list.adapter?.itemCount ?: 0) > position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // laidOut runs again right before the lookup, and the !! fails the test if the row still
        // has no holder.
        tap(list.laidOut().findViewHolderForAdapterPosition(position)!!.itemView)
    }
}
