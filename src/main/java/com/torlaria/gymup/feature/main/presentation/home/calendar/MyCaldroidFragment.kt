package com.torlaria.gymup.feature.main.presentation.home.calendar

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torlaria.gymup.appcore.utils.getSuperclassPrivateProperty
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.roomorama.caldroid.CaldroidFragment
import hirondelle.date4j.DateTime
import org.koin.android.ext.android.inject

class MyCaldroidFragment : CaldroidFragment() {

    private val programRepo: ProgramRepo by inject()

    private val dayRepo: DayRepo by inject()

    private val workoutRepo: WorkoutRepo by inject()

    override fun getNewDatesGridAdapter(month: Int, year: Int): MyCaldroidGridAdapter {

        return MyCaldroidGridAdapter(
            activity, month, year, getCaldroidData(),
            extraData, programRepo, dayRepo, workoutRepo
        );
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before super.onCreateView so the month and year written into the arguments are
        // already in place when the superclass builds the view.
        applyCalendarWorkaroundIfNecessary()

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDetach() {
        // CaldroidFragment.onDetach clears the child fragment manager by reflection (a workaround for the old
        // support library); the fragment library reads it right after, so it is put back
        val childManager = childFragmentManager
        super.onDetach()
        Fragment::class.java.getDeclaredField("mChildFragmentManager").apply { isAccessible = true }.set(this, childManager)
    }

    // keeps the shown month when the view is recreated and refreshes the adapters once it is ready
    private fun applyCalendarWorkaroundIfNecessary() {
        // Year and month are still 0 on the first creation, so the arguments are only overwritten,
        // and the refresh only scheduled, once a month has already been shown.
        if (year > 0 && month > 0) {
            arguments?.putInt("year", year)
            arguments?.putInt("month", month)
            // Posting defers the refresh until onCreateView has returned and the pager exists.
            Handler(Looper.getMainLooper()).post {
                refreshCalendarByReflection()
            }
        }
    }

    fun refreshCalendarByReflection() {
        // pageChangeListener is private in CaldroidFragment. The cast throws if the returned value
        // is null or of another type.
        val pageChangeListener = getSuperclassPrivateProperty(
            "pageChangeListener"
        ) as DatePageChangeListener
        val currentIndex = dateViewPager.currentItem
        // The adapters are null until the superclass has set them up, so the refresh is skipped
        // then.
        if (pageChangeListener.caldroidGridAdapters != null) {
            pageChangeListener.refreshAdapters(currentIndex)
        }
    }

    private fun refreshCalendarWorkaround(destYear: Int, destMonth: Int) {
        // wait for onCreateView() to complete
        Handler(Looper.getMainLooper()).post {
            // switch to an unrelated month first so that moving to the target month redraws it
            month = 2
            year = 1987
            moveToDateTime(DateTime(destYear, destMonth, 1, 0, 0, 0, 0))
        }
    }
}
