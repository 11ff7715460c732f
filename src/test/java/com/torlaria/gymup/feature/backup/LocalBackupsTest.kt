/*
 * Works the local backups screen end to end: creating a backup from its main button, restoring it
 * over later changes, deleting it, and sharing its file. openLocalBackups reaches the screen
 * through the More tab and the backup settings. row() returns the first list item's view once the
 * list has data and has been laid out. Both repositories are fetched from Koin on every access, so
 * they are the instances the running app uses.
 */
package com.torlaria.gymup.feature.backup

import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.OpenableColumns
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType
import com.torlaria.gymup.feature.backup.local.domain.repository.LocalBackupRepo
import com.torlaria.gymup.feature.main.ShellTest
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.note.domain.repository.NoteRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class LocalBackupsTest : ShellTest() {

    private val backups get() = GlobalContext.get().get<LocalBackupRepo>()
    private val notes get() = GlobalContext.get().get<NoteRepository>()

    private fun MainActivity.openLocalBackups() {
        openTab(R.id.moreFragment)
        tap(findViewById(R.id.mtv_backup))
        (shownOnTop as PreferenceFragmentCompat).findPreference<Preference>("btn_manageLocalBackups")!!.performClick()
        idle()
        // The destination must be the local backups screen before any of its buttons are tapped.
        assertEquals(R.id.localBackupFragment, destination)
    }

    private fun MainActivity.row(): android.view.View {
        val list = findViewById<RecyclerView>(R.id.rv_items)
        // a backup made on this screen reaches the list through a diff off the main thread
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // A RecyclerView creates view holders only during layout. Measuring it and laying it out
        // at 1080 by 1920 makes position 0 findable; without this, the !! below would throw.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun createRestoreAndDeleteABackup() {
        val activity = launchMain().get()
        activity.openLocalBackups()

        // create: the main action button writes a copy of the database
        tap(activity.findViewById(R.id.bt_mainAction))
        // single() also proves that the tap made exactly one backup.
        val backup = backups.getBackups().single()
        assertTrue(File(backup.path).length() > 0)

        // restore: a note written after the backup is gone once the backup is put back
        notes.addNote(Note(0, null, "After the backup", null, 0, System.currentTimeMillis(), null))
        tap(activity.row())
        // confirm answers the restore prompt. The message dialog shown afterwards must carry the
        // data-restored text.
        confirm()
        assertEquals(activity.getString(R.string.prefBackup_dataIsRestored_msg),
            ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        assertTrue(notes.getNotes().none { it.title == "After the backup" })
        ShadowDialog.getLatestDialog().dismiss()

        // delete: the item's remove button deletes the file
        tap(activity.row().findViewById(R.id.iv_remove))
        assertTrue(backups.getBackups().isEmpty())
        assertTrue(!File(backup.path).exists())
    }

    @Test
    fun shareSendsTheBackupFileThroughTheAppsFileProvider() {
        // Offers an app that takes application/octet-stream shares, so the backup file has a
        // target.
        installApp("share", IntentFilter(Intent.ACTION_SEND, "application/octet-stream"))
        // The backup is made through the repository before launch, so the list already holds it
        // when the screen opens.
        backups.backup(BackupType.MANUAL, true)
        val backup = backups.getBackups().single()
        val activity = launchMain().get()
        activity.openLocalBackups()

        tap(activity.row().findViewById(R.id.iv_share))
        // The share is expected to be the very next started activity, so there is no polling.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.torlaria.gymup.fileprovider", uri.authority)
        // The read grant lets the receiving app open the content uri without knowing the file
        // path.
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // the receiving app finds the very backup file behind the uri
        app.contentResolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals(File(backup.path).name, it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertEquals(File(backup.path).length(), it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
    }
}
