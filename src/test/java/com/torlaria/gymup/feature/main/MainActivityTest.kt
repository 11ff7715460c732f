package com.torlaria.gymup.feature.main

import android.content.Intent
import android.os.Build
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

class MainActivityTest : AppTest() {

    @Test
    fun startsOnHomeWithCalendarAndOpensEachTab() {
        val activity = launchMain().get()
        assertTrue(app is GymupApp)
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)
        assertNotNull(activity.findViewById(R.id.calendar_gridview))

        val bar = activity.findViewById<BottomNavigationView>(R.id.bnv_navigation)
        assertEquals(4, bar.menu.size())
        for (tab in listOf(R.id.notebooksFragment, R.id.handbooksFragment, R.id.moreFragment, R.id.homeFragment)) {
            bar.selectedItemId = tab
            idle()
            assertEquals(tab, activity.navController.currentDestination!!.id)
        }
    }

    @Test
    fun createWorkoutCommandOpensTheWorkoutEditor() {
        val activity = launchMain(Intent().putExtra("command", "createWorkout")).get()
        assertEquals(R.id.workoutInfoAeFragment, activity.navController.currentDestination!!.id)
    }

    @Test
    fun backTwiceOnHomeExits() {
        // The app handles back itself only below Android 15 (above, the system's predictive back does)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        try {
            val activity = launchMain().get()
            activity.onBackPressedDispatcher.onBackPressed()
            assertFalse(activity.isFinishing)
            assertEquals(app.getString(R.string.main_pressAgainForExit_msg), ShadowToast.getTextOfLatestToast())
            activity.onBackPressedDispatcher.onBackPressed()
            assertTrue(activity.isFinishing)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }
}
