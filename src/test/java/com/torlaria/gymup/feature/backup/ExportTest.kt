/*
 * Exports the programs from the More tab's export screen. It checks that a text/plain share goes
 * out through a chooser, and that programs.txt exists in the external cache folder.
 */
package com.torlaria.gymup.feature.backup

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.ShellTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class ExportTest : ShellTest() {

    @Test
    fun programsExportIsWrittenAsTextAndShared() {
        // an app on the phone that takes shared text files
        val sharer = ComponentName("org.example.share", "org.example.share.ShareActivity")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(sharer)
            addIntentFilterForActivity(sharer, IntentFilter(Intent.ACTION_SEND, "text/plain").apply {
                // CATEGORY_DEFAULT is needed for the fake app to be offered an implicit share.
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
        val activity = launchMain().get()
        activity.openTab(R.id.moreFragment)
        tap(activity.findViewById(R.id.mtv_export))
        (activity.shownOnTop as PreferenceFragmentCompat).findPreference<Preference>("btn_exportPrograms")!!.performClick()

        val file = File(app.externalCacheDir, "programs.txt")
        var chooser: Intent? = null
        // Polls up to 50 times, 100 ms apart, for the chooser. If none comes, chooser!! below
        // fails with a NullPointerException.
        for (i in 0 until 50) {
            idle()
            chooser = shadowOf(app).nextStartedActivity
            if (chooser != null) break
            Thread.sleep(100)
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", share.type)
        // The file is checked after the share has started, so the export has had time to write it.
        assertTrue(file.exists())
    }
}
