package com.torlaria.gymup.feature.main

import android.view.View
import android.view.Window
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem

/** The notebooks and handbooks tabs: each section's "more" link opens its full list. */
class OverviewTest : ShellTest() {

    private fun MainActivity.openSection(section: Int, tab: Int): Int {
        tap(findViewById<View>(section).findViewById(R.id.fl_moreSection))
        val opened = destination
        navController.popBackStack()
        idle()
        assertEquals(tab, destination)
        return opened
    }

    @Test
    fun notebooksLinksOpenTheirLists() {
        val activity = launchMain().get()
        activity.openTab(R.id.notebooksFragment)
        val tab = R.id.notebooksFragment
        assertEquals(R.id.workoutsFragment, activity.openSection(R.id.vg_workoutsSection, tab))
        assertEquals(R.id.programsFragment, activity.openSection(R.id.vg_programsSection, tab))
        assertEquals(R.id.bParamsFragment, activity.openSection(R.id.vg_bParamsSection, tab))
        assertEquals(R.id.bPhotosFragment, activity.openSection(R.id.vg_bPhotosSection, tab))
        assertEquals(R.id.notesFragment, activity.openSection(R.id.vg_notesSection, tab))

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.menu_showStat))
        idle()
        assertEquals(R.id.trainingStatFragment, activity.destination)
    }

    @Test
    fun handbooksLinksOpenTheirLists() {
        val activity = launchMain().get()
        activity.openTab(R.id.handbooksFragment)
        val tab = R.id.handbooksFragment
        assertEquals(R.id.thProgramsFragment, activity.openSection(R.id.vg_programsSection, tab))
        assertEquals(R.id.thBParamsFragment, activity.openSection(R.id.vg_bParamsSection, tab))
        assertEquals(R.id.thBPosesFragment, activity.openSection(R.id.vg_bPosesSection, tab))
        assertEquals(R.id.factsFragment, activity.openSection(R.id.vg_factsSection, tab))
    }
}
