/*
 * Checks the program handbook from three sides: adding handbook program 1 to the user's programs,
 * searching the list and opening a result, and filtering by place, then clearing the filter. The
 * seeded handbook holds a single program, so results are one row or none. Screens are reached
 * through the nav controller and direct taps, and list counts are polled with waitFor before they
 * are asserted.
 */
package com.torlaria.gymup.feature.thprogram

import androidx.core.os.bundleOf
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import org.junit.Assert.assertEquals
import org.junit.Test
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.feature.main.presentation.handbooks.HandbooksFragmentDirections
import org.koin.java.KoinJavaComponent.get
import android.view.View
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertTrue

class ThProgramsJobsTest : AppTest() {

    @Test
    fun handbookProgramIsAddedToMyProgramsFromItsScreen() {
        val activity = launchMain().get()
        // hideAddButton is false so the screen offers adding. The main action then copies program
        // 1, and the new user program records 1 as srcProgramManualId.
        activity.navController.navigate(R.id.thProgramInfoFragment, bundleOf("thProgramId" to 1L, "hideAddButton" to false))
        idle()
        tap(activity.findViewById(R.id.bt_mainAction))
        assertEquals(listOf(1L), get<ProgramRepo>(ProgramRepo::class.java).getUserPrograms().map { it.srcProgramManualId })
    }

    @Test
    fun handbookProgramsAreSearchedAndOpened() {
        val activity = launchMain().get()
        activity.navController.navigate(R.id.handbooksFragment)
        activity.navController.navigate(HandbooksFragmentDirections.actionHandbooksFragmentToThProgramsFragment(false))
        idle()
        // The search field is the toolbar menu's action view; setQuery with submit false filters
        // the list as the text changes.
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search).actionView as SearchView
        val rv = activity.shown.requireView().findViewById<RecyclerView>(R.id.rv_items)
        // the list diffs each search's result off the main thread before it shows it
        search.setQuery("nothing like it", false)
        // The poll's result is ignored; the assertEquals after it reports the failure.
        waitFor { rv.adapter!!.itemCount == 0 }
        assertEquals(0, rv.adapter!!.itemCount)
        search.setQuery("starter", false)
        waitFor { rv.adapter!!.itemCount == 1 }
        assertEquals(1, rv.adapter!!.itemCount)
        tapRow(rv, 0)
        assertEquals(R.id.thProgramInfoFragment, activity.navController.currentDestination!!.id)
    }

    @Test
    fun filterByPlaceLeavesNoHandbookProgramThenClearingBringsItBack() {
        val activity = launchMain().get()
        activity.navController.navigate(R.id.handbooksFragment)
        activity.navController.navigate(HandbooksFragmentDirections.actionHandbooksFragmentToThProgramsFragment(false))
        idle()
        tap(activity.findViewById(R.id.fab))
        assertEquals(R.id.thProgramsFilterFragment, activity.navController.currentDestination!!.id)
        // the only handbook program is for place 1
        activity.findViewById<ChipGroup>(R.id.cg_place).findViewById<View>(2).performClick()
        tap(activity.findViewById(R.id.bt_mainAction))
        assertEquals(R.id.thProgramsFragment, activity.navController.currentDestination!!.id)
        val view = activity.shown.requireView()
        assertTrue(waitFor { view.findViewById<RecyclerView>(R.id.rv_items).adapter!!.itemCount == 0 })
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.cl_filterSection).visibility)

        // Clearing from the list removes the filter, bringing the one program back.
        tap(view.findViewById(R.id.iv_clear))
        assertTrue(waitFor { view.findViewById<RecyclerView>(R.id.rv_items).adapter!!.itemCount == 1 })
    }
}
