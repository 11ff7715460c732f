/*
 * Drives the import of a backup picked from another app. Each test registers a fake content
 * provider under its own authority and opens the local backups screen from the more tab. It then
 * calls pick, which presses the pick-from-files menu item, checks that the app asked for an
 * open-document chooser, and answers it with a content uri. The file names in LocalBackupRepo and
 * the latest toast show whether the import was taken or refused. Files names the file after the
 * uri's last segment, while Documents names it from the query alone; both serve the same four
 * bytes.
 */
package com.torlaria.gymup.feature.backup

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.Window
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.backup.local.domain.repository.LocalBackupRepo
import com.torlaria.gymup.feature.main.ShellTest
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import java.io.File

class ImportBackupTest : ShellTest() {

    /** A file app on the phone: serves one file under the display name given in the uri's last segment. */
    open class Files : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers one row with only the name and size columns, whatever projection or selection is
         * asked for. SIZE 4 matches the four bytes openFile writes.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                addRow(arrayOf(uri.lastPathSegment, 4))
            }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            // Each open writes a new temp file holding the text data, so every read gets a fresh,
            // full copy.
            val f = File.createTempFile("picked", ".db").apply { writeText("data") }
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY)
        }
        override fun getType(uri: Uri) = "application/octet-stream"
        /**
         * The import never writes to the provider, so insert, delete and update do nothing and
         * report no rows.
         */
        override fun insert(uri: Uri, v: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /** A documents app: its uris end in an opaque document id; the file's name comes only from the query. */
    class Documents : Files() {
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                // The name differs from the uri's segment, so a copy named after the document id
                // would fail the test.
                addRow(arrayOf("2026-12-02 manual.db", 4))
            }
    }

    private fun MainActivity.pick(name: String, authority: String = "org.example.files") {
        // The menu item is delivered as if chosen from the options panel; idle then lets the app
        // start the picker.
        onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.menu_pickFromFiles))
        idle()
        val picker = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        // appendPath encodes a slash inside the name, so a name like ../escaped.db stays one
        // segment. lastPathSegment decodes it back for the provider to report as the display name.
        val uri = Uri.Builder().scheme("content").authority(authority).appendPath(name).build()
        // receiveResult matches the result to the intent the app started for a result, as if the
        // chooser had returned it.
        shadowOf(this).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    @Test
    fun pickedFileIsCopiedIntoBackupsButNotOutsideThem() {
        Robolectric.setupContentProvider(Files::class.java, "org.example.files")
        val activity = launchMain().get()
        activity.openTab(R.id.moreFragment)
        // The backup row, then the manage-local-backups entry, leads to the local backups list
        // that owns the pick menu item.
        tap(activity.findViewById(R.id.mtv_backup))
        (activity.shownOnTop as PreferenceFragmentCompat).findPreference<Preference>("btn_manageLocalBackups")!!.performClick()
        idle()
        // The repo comes from the Koin container, so the test sees the same files the app wrote.
        val backups = GlobalContext.get().get<LocalBackupRepo>()

        activity.pick("2026-12-01 manual.db")
        assertEquals(listOf("2026-12-01 manual.db"), backups.getBackups().map { File(it.path).name })
        assertEquals(null, ShadowToast.getTextOfLatestToast())  // no error

        // a name that climbs out of the backups folder is refused with the error toast
        activity.pick("../escaped.db")
        // Still one backup: the refused name left no new file, and the error toast now appears
        // where the first pick had none.
        assertEquals(1, backups.getBackups().size)
        assertEquals(activity.getString(R.string.error_error2), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fileFromADocumentsAppIsKnownByItsDisplayNameNotItsDocumentId() {
        Robolectric.setupContentProvider(Documents::class.java, "org.example.documents")
        val activity = launchMain().get()
        activity.openTab(R.id.moreFragment)
        tap(activity.findViewById(R.id.mtv_backup))
        (activity.shownOnTop as PreferenceFragmentCompat).findPreference<Preference>("btn_manageLocalBackups")!!.performClick()
        idle()

        // This uri ends in an opaque id, so the copy must take the display name the query gives.
        activity.pick("msf:31", "org.example.documents")
        assertEquals(listOf("2026-12-02 manual.db"), GlobalContext.get().get<LocalBackupRepo>().getBackups().map { File(it.path).name })
        assertEquals(null, ShadowToast.getTextOfLatestToast())  // no error
    }
}
