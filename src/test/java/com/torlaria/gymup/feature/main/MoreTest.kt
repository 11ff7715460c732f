package com.torlaria.gymup.feature.main

import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The more tab's rows, every settings screen behind them, and the version history. */
class MoreTest : ShellTest() {

    private fun MainActivity.openRow(row: Int): Int {
        tap(findViewById(row))
        return destination
    }

    /** Taps a settings row (by key) on the shown settings screen; returns the screen it opened, then goes back. */
    private fun MainActivity.openPref(key: String): Int {
        (shownOnTop as PreferenceFragmentCompat).findPreference<Preference>(key)!!.performClick()
        idle()
        val opened = destination
        assertTrue((shownOnTop as PreferenceFragmentCompat).preferenceScreen.preferenceCount > 0)
        navController.popBackStack()
        idle()
        return opened
    }

    private fun MainActivity.back() {
        navController.popBackStack()
        idle()
    }

    @Test
    fun rowsOpenTheirScreens() {
        val activity = launchMain().get()
        activity.openTab(R.id.moreFragment)
        val rows = mapOf(
            R.id.mtv_calculators to R.id.calcsFragment,
            R.id.mtv_timers to R.id.timersFragment,
            R.id.mtv_general to R.id.preferencesGeneralFragment,
            R.id.mtv_workout to R.id.preferencesWorkoutFragment,
            R.id.mtv_timer to R.id.preferencesTimerFragment,
            R.id.mtv_watch to R.id.preferencesWatchFragment,
            R.id.mtv_export to R.id.preferencesExportFragment,
            R.id.mtv_backup to R.id.preferencesBackupFragment,
            R.id.mtv_correct to R.id.preferencesCorrectionsFragment,
        )
        for ((row, screen) in rows) {
            assertEquals(screen, activity.openRow(row))
            (activity.shownOnTop as? PreferenceFragmentCompat)?.let { assertTrue(it.preferenceScreen.preferenceCount > 0) }
            activity.back()
            assertEquals(R.id.moreFragment, activity.destination)
        }
    }

    @Test
    fun timerHubOpensEachTimerSettingsScreen() {
        val activity = launchMain().get()
        activity.openTab(R.id.moreFragment)
        activity.openRow(R.id.mtv_timer)
        assertEquals(R.id.preferencesTimerMainAlarmFragment, activity.openPref("timer_alarmSettings"))
        assertEquals(R.id.preferencesTimerPreAlarmFragment, activity.openPref("timer_prealarmSettings"))
        assertEquals(R.id.preferencesTimerFullscreenFragment, activity.openPref("timer_fullscreen"))
        assertEquals(R.id.preferencesTimerRestFragment, activity.openPref("timer_defaultRestTime"))
        assertEquals(R.id.preferencesTimerFixFragment, activity.openPref("timer_fix"))
    }

    @Test
    fun correctionsOpenEachReplaceScreen() {
        val activity = launchMain().get()
        activity.openTab(R.id.moreFragment)
        activity.openRow(R.id.mtv_correct)
        for ((key, screen) in listOf(
            "btn_relinkExerciseDataToAnother" to R.id.replaceThExerciseFragment,
            "btn_updateFormula" to R.id.replaceFormulaFragment,
            "btn_replaceComment" to R.id.replaceCommentsFragment,
        )) {
            (activity.shownOnTop as PreferenceFragmentCompat).findPreference<Preference>(key)!!.performClick()
            idle()
            assertEquals(screen, activity.destination)
            activity.back()
        }
    }

    @Test
    fun aboutRowShowsTheVersionHistory() {
        val activity = launchMain().get()
        activity.openTab(R.id.moreFragment)
        assertTrue(activity.findViewById<com.torlaria.gymup.feature.main.presentation.more.more.MoreTitleView>(R.id.mtv_aboutApp)
            .title.toString().contains(" v11.47"))
        assertEquals(R.id.verHistoryFragment, activity.openRow(R.id.mtv_aboutApp))
        val notes = activity.resources.getStringArray(R.array.releaseNotes)
        val text = activity.findViewById<TextView>(R.id.tv_verHistory).text.toString()
        assertTrue(text.contains(notes.first().lines().first().trim()))
    }
}
