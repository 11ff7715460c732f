/*
 * Walks the more tab: each row's destination, the screens behind the timer and corrections
 * settings, and the about row's release notes. It also covers switching the language back to auto,
 * the workout reminder setting and the timer test buttons. openRow taps a row and returns the
 * destination it reached. openPref clicks a settings entry by key, checks that the opened screen
 * has entries, and pops it so the calling screen is back on top for the next key. The reminder
 * tests share openReminderSettingOfAPlannedWorkout, which stores a planned workout before the app
 * starts and opens the workout settings.
 */
package com.torlaria.gymup.feature.main

import android.os.Looper
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.torlaria.gymup.feature.training.data.WorkoutReminderWorker
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.torlaria.gymup.R
import com.torlaria.gymup.core.toHumanDateTime
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import android.app.NotificationManager
import android.app.Notification
import androidx.preference.PreferenceManager
import com.torlaria.gymup.feature.training.createWorkout
import com.torlaria.gymup.appcore.locale.LocaleManager
import org.junit.Assert.assertFalse
import java.util.Locale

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
        // Each entry must open another settings screen; the cast fails on any other kind of
        // fragment.
        assertTrue((shownOnTop as PreferenceFragmentCompat).preferenceScreen.preferenceCount > 0)
        // Going back keeps the calling settings screen on top, since the next openPref call looks
        // for its key there.
        navController.popBackStack()
        idle()
        return opened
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
        // After each row the test returns to the more tab, so every row is tapped from the same
        // screen.
        for ((row, screen) in rows) {
            // as? yields null for the calculators and timers screens, which are not preference
            // fragments, so only settings screens are checked for entries.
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
        // Each entry opens its replace screen, and back returns to the corrections list before the
        // next key.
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
        // The row's title must carry the version string after a space.
        assertTrue(activity.findViewById<com.torlaria.gymup.feature.main.presentation.more.more.MoreTitleView>(R.id.mtv_aboutApp)
            .title.toString().contains(" v11.47"))
        assertEquals(R.id.verHistoryFragment, activity.openRow(R.id.mtv_aboutApp))
        val notes = activity.resources.getStringArray(R.array.releaseNotes)
        val text = activity.findViewById<TextView>(R.id.tv_verHistory).text.toString()
        // Only the first line of the first release note is matched, trimmed, so the layout of the
        // rest does not matter.
        assertTrue(text.contains(notes.first().lines().first().trim()))
    }

    @Test
    fun languageSetBackToAutoFollowsTheDeviceLocaleAgain() {
        // the device is set to English (United States), whose units are imperial
        val activity = launchMain().get()
        activity.openTab(R.id.moreFragment)
        activity.openRow(R.id.mtv_general)
        val settings = activity.shownOnTop as PreferenceFragmentCompat
        // Acts like a user's choice: the value is stored only when the change listener accepts it,
        // then idle lets the app apply it.
        fun pick(key: String, value: String) {
            val pref = settings.findPreference<ListPreference>(key)!!
            if (pref.callChangeListener(value)) pref.value = value
            idle()
        }
        // the user picks English for the app, then goes back to the device's language, and the units to automatic
        pick("language", "en")
        // Picking en just before makes auto a real change away from an explicit language.
        pick("language", "auto")
        pick("unitSystem", "auto")
        // With auto, the default locale is the device's again, and automatic units follow it, so
        // metricSystem is false for US.
        assertEquals(Locale.US, Locale.getDefault())
        assertFalse(GlobalContext.get().get<LocaleManager>().metricSystem)
    }

    /**
     * Plans a workout for the day after tomorrow and opens the workout settings; gives its start, the screen
     * and the remind-before setting.
     */
    private fun openReminderSettingOfAPlannedWorkout(): Triple<Long, MainActivity, ListPreference> {
        // Two days ahead: 2 × 86,400,000 ms = 172,800,000 ms after now, so a reminder 30 minutes
        // before start is still in the future.
        val start = System.currentTimeMillis() + 2 * 86_400_000L
        // The workout is stored before launchMain, so the reminder code can find it when the
        // setting changes.
        GlobalContext.get().get<WorkoutRepo>().addWorkout(Workout(Long.MIN_VALUE,
            GlobalContext.get().get<CurrentUserManager>().currUserId, null, start, null, "Legs", null, null, null, 0L,
            null, null, null, null, null, null, null, null, null, null, null))
        // the phone starts the app's startup provider (it sets up WorkManager) with the process; Robolectric
        // creates a provider only when asked
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.torlaria.gymup.androidx-startup")
        val activity = launchMain().get()
        activity.openTab(R.id.moreFragment)
        activity.openRow(R.id.mtv_workout)
        return Triple(start, activity,
            (activity.shownOnTop as PreferenceFragmentCompat).findPreference<ListPreference>("remindBeforeWorkout")!!)
    }

    @Test
    fun workoutReminderSettingTellsTheNearestReminder() {
        val (start, activity, before) = openReminderSettingOfAPlannedWorkout()
        fun pick(value: String): String {
            if (before.callChangeListener(value)) before.value = value
            // The 200 ms idle covers the app's 100 ms wait before it updates the reminder and
            // shows its toast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            return ShadowToast.getTextOfLatestToast()
        }
        // With remind-before set to 30, the nearest reminder is start − 30 × 60,000 ms = start −
        // 1,800,000 ms, printed in the app's date-time form.
        assertEquals(activity.getString(R.string.reminder_nearestRemind_msg, (start - 30 * 60_000).toHumanDateTime(activity)),
            pick("30"))
        // Exactly one work item under the worker's unique name must be queued; single throws if
        // there is none or several.
        assertEquals(WorkInfo.State.ENQUEUED,
            WorkManager.getInstance(app).getWorkInfosForUniqueWork(WorkoutReminderWorker.ID).get().single().state)
        // disabled leaves no reminder, so the not-found text fills the same message.
        assertEquals(activity.getString(R.string.reminder_nearestRemind_msg, activity.getString(R.string.reminder_notFound_msg)),
            pick("disabled"))
    }

    @Test
    fun leavingTheWorkoutSettingsRightAfterAChangeStillSetsTheReminder() {
        val (_, activity, before) = openReminderSettingOfAPlannedWorkout()
        if (before.callChangeListener("30")) before.value = "30"
        // the user goes back at once, within the 100 ms the app waits before updating the reminder
        activity.back()
        // The idle comes after back, so the delayed update runs only once the settings screen is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(R.id.moreFragment, activity.destination)
        assertEquals(WorkInfo.State.ENQUEUED,
            WorkManager.getInstance(app).getWorkInfosForUniqueWork(WorkoutReminderWorker.ID).get().single().state)
    }

    @Test
    fun timerTestButtonsShowTheAlarms() {
        // the alarm notifications point into the workout in process
        val (activity, _) = createWorkout("Push")
        activity.openTab(R.id.moreFragment)
        activity.openRow(R.id.mtv_timer)
        // The shadow of the notification manager keeps posted notifications, which can be read by
        // id.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun test(key: String): String {
            (activity.shownOnTop as PreferenceFragmentCompat).findPreference<Preference>(key)!!.performClick()
            idle()
            // Both buttons post under the same notification id, so each call reads the title of
            // the latest one.
            return notifications.getNotification(98939).extras.getString(Notification.EXTRA_TITLE)!!
        }
        assertEquals(activity.getString(R.string.bandNotification_timeExpired_msg), test("timer_testMainAlarm"))
        // the pre-alarm tells by notification once its setting asks for it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preAlarm_isNotify", true).commit()
        // The setting was written with commit, which is synchronous, so this press already sees
        // preAlarm_isNotify on.
        assertEquals(activity.getString(R.string.notification_remain10sec2_msg), test("timer_testPreAlarm"))
    }
}
