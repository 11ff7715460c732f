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

class ThProgramsJobsTest : AppTest() {

    @Test
    fun handbookProgramIsAddedToMyProgramsFromItsScreen() {
        val activity = launchMain().get()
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
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search).actionView as SearchView
        val rv = activity.shown.requireView().findViewById<RecyclerView>(R.id.rv_items)
        search.setQuery("nothing like it", false)
        idle()
        assertEquals(0, rv.adapter!!.itemCount)
        search.setQuery("starter", false)
        idle()
        assertEquals(1, rv.adapter!!.itemCount)
        tapRow(rv, 0)
        assertEquals(R.id.thProgramInfoFragment, activity.navController.currentDestination!!.id)
    }
}
