/*
 * Checks the order of the prompts shown at start across resumes. The prefs mark the intro as
 * shown, record an older running version and six skipped backups. The first launch shows the
 * release notes and stores the new version code. The next resume shows the backup warning, and
 * after "don't remind" a third resume shows nothing new.
 */
package com.torlaria.gymup.feature.main

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog

/** The prompts the main screen shows on resume, one at a time, in the app's order. */
class StartPromptsTest : ShellTest() {

    private val prefs get() = GlobalContext.get().get<PrefProvider>()

    private val AlertDialog.message get() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun afterAnUpdateTheReleaseNotesShowOnceThenTheSkippedBackupsWarning() {
        prefs.saveBoolean("isIntroShown", true)
        prefs.saveInt("currVersionCode", 150) // an older version was running
        prefs.saveInt("skippedBackupsAmount", 6)
        val main = launchMain()

        val notes = ShadowDialog.getLatestDialog() as AlertDialog
        val firstNote = main.get().resources.getStringArray(R.array.releaseNotes).first()
        assertTrue(notes.message.startsWith(firstNote))
        // Showing the notes stores 200 as the running version, so a later resume no longer counts
        // as an update.
        assertEquals(200, prefs.getIntOrNull("currVersionCode"))
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // next resume: the notes are not shown again; the backups warning is, and "don't remind" resets the count
        main.pause().resume()
        idle()
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotSame(notes, warning)
        assertEquals(main.get().getString(R.string.backup_warning_msg), warning.message)
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // "Don't remind" sets the count to −10, well below the 6 stored before the launch.
        assertEquals(-10, prefs.getInt("skippedBackupsAmount", 0))

        main.pause().resume()
        idle()
        // The closed warning is still the latest dialog, so the third resume opened no new prompt.
        assertSame(warning, ShadowDialog.getLatestDialog())
        assertFalse(warning.isShowing)
    }
}
