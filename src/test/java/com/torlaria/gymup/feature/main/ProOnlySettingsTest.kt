/*
 * Checks that settings reserved for the pro version do not stick in the free one. Turning on the
 * watch's auto push flips back off after 300 ms of main-looper time, both on the switch and in
 * shared preferences. Picking a pro palette opens PurchaseActivity and keeps "orange". A free
 * palette is saved, and the activity recreates on the same settings screen.
 */
package com.torlaria.gymup.feature.main

import android.os.Looper
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.purchase.presentation.PurchaseActivity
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
        // The switch turns back off only after a delay; 300 ms of looper time lets that run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertFalse(autoPush.isChecked)
        assertFalse(screen.preferenceManager.sharedPreferences!!.getBoolean("watch_autoPushData", false))
    }

    @Test
    fun aProPaletteOffersThePurchaseAndIsNotKeptForTheFreeVersion() {
        val main = launchMain()
        val activity = main.get()
        activity.openTab(R.id.moreFragment)
        tap(activity.findViewById(R.id.mtv_general))
        val screen = activity.shownOnTop as PreferenceFragmentCompat
        val palette = screen.findPreference<ListPreference>("palette")!!
        // Clears the intro the first start opens, so the next started activity is the one the
        // palette pick starts.
        shadowOf(app).clearNextStartedActivities()

        // as the list dialog does: the value is kept only when the change listener allows it
        fun pick(value: String) { if (palette.callChangeListener(value)) palette.value = value }
        pick("red")
        idle()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // "orange" is both the kept value and the default passed to getString, so the stored value
        // did not change.
        assertEquals("orange", palette.value)
        assertEquals("orange", screen.preferenceManager.sharedPreferences!!.getString("palette", "orange"))

        // a free palette is kept, and the screen recreates with it (the home calendar built at the start detaches)
        pick("blue")
        assertEquals("blue", screen.preferenceManager.sharedPreferences!!.getString("palette", "orange"))
        idle()
        // The destination is read through the controller rather than the earlier activity
        // reference, because the screen recreates after the palette change.
        assertEquals(R.id.preferencesGeneralFragment, main.get().destination)
    }
}
