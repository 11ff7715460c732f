package com.torlaria.gymup.feature.program

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The screen the nav host shows now. */
val MainActivity.shownFragment: Fragment
    get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

/** Taps [view] after the app's 1 s double-tap guard has passed, then runs what the tap posted. */
fun tap(view: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Waits (bounded) for work the app runs on Dispatchers.IO to reach the main looper. */
fun waitFor(check: () -> Boolean): Boolean {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (check()) return true
        Thread.sleep(30)
    }
    return false
}

/** Lays out [rv] and taps the row at [position]. */
fun tapRow(rv: RecyclerView, position: Int) {
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 4000)
    tap(rv.findViewHolderForAdapterPosition(position)!!.itemView)
}
