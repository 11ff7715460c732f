/*
 * Drives MainActivity under Robolectric to check the main shell: the start destination and tab
 * switching, the "command" extra that opens the workout editor, the two-press exit on home, back
 * from an inner tab, and the timers bar shown for a workout in progress. Each test launches the
 * activity with launchMain and reads the navigation controller's current destination after idle().
 * Tab selection and clicks go through the real views, so the wiring of MainActivity is exercised,
 * not only the navigation graph.
 */
package com.torlaria.gymup.feature.main

import android.content.Intent
import android.os.Build
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.timer.rest.TimerActivity
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * Takes launchMain, app, idle, waitFor and tap from AppTest; it needs none of the helpers that
 * ShellTest adds.
 */
class MainActivityTest : AppTest() {

    @Test
    fun startsOnHomeWithCalendarAndOpensEachTab() {
        val activity = launchMain().get()
        assertTrue(app is GymupApp)
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)
        assertNotNull(activity.findViewById(R.id.calendar_gridview))

        val bar = activity.findViewById<BottomNavigationView>(R.id.bnv_navigation)
        // The bar must hold exactly four items, so the loop below reaches every tab; adding a tab
        // fails this count first.
        assertEquals(4, bar.menu.size())
        // Home comes last so the loop also proves that going back to the start tab after three
        // others lands on homeFragment again.
        for (tab in listOf(R.id.notebooksFragment, R.id.handbooksFragment, R.id.moreFragment, R.id.homeFragment)) {
            bar.selectedItemId = tab
            idle()
            assertEquals(tab, activity.navController.currentDestination!!.id)
        }
    }

    @Test
    fun createWorkoutCommandOpensTheWorkoutEditor() {
        // The launch intent carries only the "command" extra set to "createWorkout"; without any
        // tap, the activity must route it on start to workoutInfoAeFragment.
        val activity = launchMain(Intent().putExtra("command", "createWorkout")).get()
        assertEquals(R.id.workoutInfoAeFragment, activity.navController.currentDestination!!.id)
    }

    @Test
    fun backTwiceOnHomeExits() {
        // The app handles back itself only below Android 15 (above, the system's predictive back does)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        // The finally block puts SDK_INT back to VANILLA_ICE_CREAM so the lowered level does not
        // leak into later tests that read the same static field.
        try {
            val activity = launchMain().get()
            // The first press on home only warns with a toast and leaves the activity running; the
            // second press, with nothing in between, finishes it.
            activity.onBackPressedDispatcher.onBackPressed()
            assertFalse(activity.isFinishing)
            assertEquals(app.getString(R.string.main_pressAgainForExit_msg), ShadowToast.getTextOfLatestToast())
            activity.onBackPressedDispatcher.onBackPressed()
            assertTrue(activity.isFinishing)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }

    @Test
    fun backOnAnInnerScreenGoesBackInsteadOfClosingTheApp() {
        val activity = launchMain().get()
        activity.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.notebooksFragment
        idle()
        // From the notebooks tab, back returns to home instead of closing the app, so isFinishing
        // stays false.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertFalse(activity.isFinishing)
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)
    }

    @Test
    fun timersBarOfTheWorkoutInProgressOpensTheRestTimerAndHides() {
        // A workout for the current user that started ten minutes ago (600 000 ms = 10 × 60 000);
        // every other constructor argument stays null, and the test treats it as the workout in
        // progress.
        val workout = Workout(Long.MIN_VALUE, GlobalContext.get().get<CurrentUserManager>().currUserId, null,
            System.currentTimeMillis() - 600_000, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null)
        GlobalContext.get().get<WorkoutRepo>().addWorkout(workout)
        val activity = launchMain().get()
        // The bar is the first child of the tiv_timers group; it shows only after the stored
        // workout is loaded, hence waitFor instead of a direct check.
        val bar = activity.findViewById<android.view.ViewGroup>(R.id.tiv_timers).getChildAt(0)
        assertTrue(waitFor { bar.visibility == View.VISIBLE })
        shadowOf(app).clearNextStartedActivities() // the intro the first start opens

        // "since the workout's start" opens the rest timer for the workout
        fun timeOf(row: Int) = activity.findViewById<View>(row).findViewById<View>(R.id.ch_spentTime)
        // timeOf finds the spent-time chip inside the given row, so both rows are tapped on the
        // same kind of view.
        tap(timeOf(R.id.tev_fromStartWorkout))
        val timer = shadowOf(app).nextStartedActivity
        assertEquals(TimerActivity::class.java.name, timer.component!!.className)
        assertEquals(TimerActivity.ReturnType.ACTIVE_WORKOUT,
            timer.getSerializableExtra("returnType", TimerActivity.ReturnType::class.java))
        // no exercise finished yet: "since the last exercise" has nothing to open
        tap(timeOf(R.id.tev_fromFinishLastExercise))
        // nextStartedActivity is null when the tap started nothing.
        assertNull(shadowOf(app).nextStartedActivity)

        // ib_hide sets the bar to GONE, not INVISIBLE, so it no longer takes up space.
        activity.findViewById<View>(R.id.ib_hide).performClick()
        assertEquals(View.GONE, bar.visibility)
    }
}
