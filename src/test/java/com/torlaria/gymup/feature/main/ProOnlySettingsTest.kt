package com.torlaria.gymup.feature.main

import android.os.Looper
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.torlaria.gymup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ProOnlySettingsTest : ShellTest() {

    @Test
    fun watchAutoPushSwitchesBackOffForTheFreeVersion() {
        val activity = launchMain().get()
        activity.openTab(R.id.moreFragment)
        tap(activity.findViewById(R.id.mtv_watch))
        assertEquals(R.id.preferencesWatchFragment, activity.destination)
        val screen = activity.shownOnTop as PreferenceFragmentCompat
        val autoPush = screen.findPreference<SwitchPreferenceCompat>("watch_autoPushData")!!
        autoPush.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertFalse(autoPush.isChecked)
        assertFalse(screen.preferenceManager.sharedPreferences!!.getBoolean("watch_autoPushData", false))
    }
}
