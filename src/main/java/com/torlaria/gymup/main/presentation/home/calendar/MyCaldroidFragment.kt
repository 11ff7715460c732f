/*
 * Builds the home-screen calendar on Caldroid with a custom grid adapter that receives the program
 * and workout repositories from Koin. Before the base view is created, the month and year already
 * held are written back into the arguments. A redraw of the current pages is then posted to the
 * main thread, so it runs only after the view pager exists. The redraw reaches the base class's
 * private page listener by reflection.
 */
package com.torlaria.gymup.main.presentation.home.calendar

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlaria.gymup.common.utils.getSuperclassPrivateProperty
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.roomorama.caldroid.CaldroidFragment
import hirondelle.date4j.DateTime
import org.koin.android.ext.android.inject

class MyCaldroidFragment : CaldroidFragment() {
    private val programRepo: ProgramRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()

    /**
     * Each month page gets its own adapter, sharing the base class's caldroidData and extraData,
     * so every cell can look up workout state and colours.
     */
    override fun getNewDatesGridAdapter(month: Int, year: Int): MyCaldroidGridAdapter {
        return MyCaldroidGridAdapter(
            context = activity, month, year, caldroidData, extraData,
            programRepo, workoutRepo
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Must run before super.onCreateView so the base view is built from the updated arguments.
        applyCalendarWorkaroundIfNecessary()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Stores the current month and year in the arguments and refreshes the pages afterwards.
     */
    private fun applyCalendarWorkaroundIfNecessary() {
        // Skipped while either value is zero or less; then the arguments keep what they held. If
        // arguments is null, nothing is stored but the refresh is still posted.
        if (year > 0 && month > 0) {
            arguments?.putInt("year", year)
            arguments?.putInt("month", month)
            // refresh the adapters once the view has been created
            Handler(Looper.getMainLooper()).post {
                refreshCalendarByReflection()
            }
        }
    }

    /**
     * The cast throws if the base class has no such private property or it holds another type.
     */
    fun refreshCalendarByReflection() {
        // reflection hack - start
        val pageChangeListener = getSuperclassPrivateProperty("pageChangeListener")
                as CaldroidFragment.DatePageChangeListener
        val passedPosition = dateViewPager.currentItem
        // Before the pager's adapters are set up the list is null, and the refresh is skipped.
        if (pageChangeListener.caldroidGridAdapters != null)
            pageChangeListener.refreshAdapters(passedPosition)
        // reflection hack - end
    }

    private fun refreshCalendarWorkaround(destYear: Int, destMonth: Int) {
        // set a placeholder month/year, then move to the destination month
        Handler(Looper.getMainLooper()).post {
            this.month = 2
            this.year = 1987
            moveToDateTime(DateTime(destYear, destMonth, 1, 0, 0, 0, 0))
        }
    }
}
