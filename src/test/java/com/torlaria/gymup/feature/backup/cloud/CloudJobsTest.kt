package com.torlaria.gymup.feature.backup.cloud

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessActivities
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.feature.backend.BackendTest
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.note.domain.repository.NoteRepository
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.presentation.workout.addedit.WorkoutInfoAeFragment
import com.torlaria.gymup.feature.training.presentation.workout.main.WorkoutFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.torlaria.gymup.feature.training.koin
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Cloud backup, photo sync and the Fit export, for the signed-in stand-in account, against the local Drive. */
class CloudJobsTest : BackendTest() {

    /**
     * A getter, so the repository is looked up in Koin on every access instead of once when the
     * test object is built.
     */
    private val notes get() = koin<NoteRepository>()
    /**
     * Also resolved on every access; tests write and delete photo files here to see what export,
     * restore and sync do with them.
     */
    private val photosDir get() = File(koin<StorageManager>().photosDir)

    /**
     * Runs before every test, so each one starts with an account email stored under this setting;
     * the export test later finds the same address in its result message.
     */
    @Before fun signedIn() = setting("gymup.account.email", "lifter@example.org")

    /** The profile screen's "Allow" on [permission] (pv_drive, pv_fit); the sign-in screens answer OK. */
    private fun MainActivity.allow(permission: Int) {
        // Allow lives on the profile screen, so the test goes there first and leaves again at the
        // end, returning to the screen it came from.
        navController.navigate(R.id.profileFragment)
        idle()
        // the account keeps what an earlier sign-in in this process granted: Allow then shows no more
        val allow = findViewById<View>(permission).findViewById<View>(R.id.bt_allow)
        if (allow.visibility == View.VISIBLE) tap(allow)
        while (true) {
            // Answering one screen may start the next one (sign-in, then the permission request),
            // so the loop keeps answering until nothing is waiting for a result.
            val asked = shadowOf(this).nextStartedActivityForResult ?: break
            // Each request gets RESULT_OK with an empty Intent, and the looper is idled so the app
            // can react before the next request is read.
            shadowOf(this).receiveResult(asked.intent, Activity.RESULT_OK, Intent())
            idle()
        }
        navController.popBackStack()
        idle()
    }

    /** Names of the files on the local Drive matching [q] (the Drive query language). */
    private fun driveFiles(q: String): String =
        URL("http://127.0.0.1:${backend.port()}/drive/v3/files?q=" + URLEncoder.encode(q, "UTF-8")).readText()

    /**
     * The note is stamped with the current time; id 0 is passed to addNote as it stands.
     */
    private fun note(title: String) = notes.addNote(Note(0, null, title, null, 0, System.currentTimeMillis(), null))

    private fun positive() {
        // Only forwards to the base class's confirm(); the tests call it after every action that
        // asks before it changes data.
        confirm()
    }

    /** Writes the note [title], then backs up to Drive with the main button; gives the screen and its backup list. */
    private fun backupToDriveAfterANote(title: String): Pair<MainActivity, RecyclerView> {
        val activity = launchMain().get()
        // Access must be granted before the backup screen is opened, and the note is written
        // before the backup, so the backup holds it.
        activity.allow(R.id.pv_drive)
        note(title)
        activity.navController.navigate(R.id.driveBackupFragment)
        idle()
        tap(activity.findViewById(R.id.bt_mainAction))
        val list = activity.findViewById<RecyclerView>(R.id.rv_items)
        // The backup runs in the background, so the test polls until the list shows exactly this
        // one backup before handing it back.
        assertTrue(waitFor { list.adapter?.itemCount == 1 })
        return activity to list
    }

    /**
     * Backs up to Drive twice, then restores the newest backup and checks that a note written
     * after it is gone.
     */
    @Test
    fun backupToDriveAndRestoreFromIt() {
        // backup: the main button puts the database into gymup_backups on Drive and lists it
        val (activity, list) = backupToDriveAfterANote("Before the backup")
        // Only backups not in the trash count, so a trashed leftover cannot satisfy the check.
        assertTrue(driveFiles("name contains '_manual.db' and trashed = false").contains("_manual.db"))
        // a second backup (a second later: they are named by the second) is listed first
        Thread.sleep(1000)
        tap(activity.findViewById(R.id.bt_mainAction))
        assertTrue(waitFor { list.adapter?.itemCount == 2 })
        // Row 0 and row 1 are read from the laid-out list, so both holders exist when their names
        // are taken.
        val names = (0..1).map { list.laidOut().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_backup).text.toString() }
        // The names are compared as strings, and the list of names is the failure message, so a
        // wrong order shows both names.
        assertTrue(names.toString(), names[0] > names[1])

        // restore: a note written after the backup is gone once the Drive copy is put back
        note("After the backup")
        // Row 0 is the newer backup; it was taken after "Before the backup" and before "After the
        // backup", so the restore keeps the first note and drops the second.
        tapRow(list, 0)
        positive()
        assertTrue(waitFor {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text ==
                activity.getString(R.string.prefBackup_dataIsRestored_msg)
        })
        assertTrue(notes.getNotes().any { it.title == "Before the backup" })
        assertTrue(notes.getNotes().none { it.title == "After the backup" })
    }

    /**
     * Deletes a listed backup on the server, then tries to restore it; the app must report the
     * failure and leave the local data as it was.
     */
    @Test
    fun restoreOfABackupGoneFromDriveKeepsTheData() {
        val (activity, list) = backupToDriveAfterANote("Kept")

        // the listed backup is removed on Drive (from another phone), so its download fails
        val id = JSONObject(driveFiles("name contains '_manual.db'")).getJSONArray("files").getJSONObject(0).getString("id")
        val delete = URL("http://127.0.0.1:${backend.port()}/drive/v3/files/$id").openConnection() as HttpURLConnection
        delete.requestMethod = "DELETE"
        // The server answers a successful delete with 204, so the file is surely gone before the
        // restore is tried.
        assertEquals(204, delete.responseCode)
        tapRow(list, 0)
        positive()
        assertTrue(waitFor {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text ==
                activity.getString(R.string.error_cantRestoreData)
        })
        // The note was backed up and is local; it stays because the failed download never replaces
        // the database.
        assertTrue(notes.getNotes().any { it.title == "Kept" })
    }

    /**
     * Exports everything to Drive, changes the phone's data, then restores everything and expects
     * the exported state, photo bytes included.
     */
    @Test
    fun exportAllDataToDriveAndRestoreAll() {
        val activity = launchMain().get()
        activity.allow(R.id.pv_drive)
        // Three known bytes stand for a photo; after the restore the same bytes must come back
        // from Drive.
        File(photosDir, "front.jpg").writeBytes(byteArrayOf(1, 2, 3))
        note("Before the move")
        activity.navController.navigate(R.id.preferencesExportFragment)
        idle()
        // Presses a preference on the export screen by its key and lets the main looper run what
        // the press started.
        fun click(key: String) {
            (activity.shown as PreferenceFragmentCompat).findPreference<Preference>(key)!!.performClick()
            idle()
        }

        // export: the database (a migration backup) and the photos go to Drive; the result names the account
        click("btn_exportAllDataToGoogleDrive")
        // The result dialog is the sign that the export finished, so the Drive checks below come
        // only after it.
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.contains("lifter@example.org") == true })
        assertTrue(driveFiles("name contains '_migrate.db'").contains("_migrate.db"))
        assertTrue(driveFiles("name = 'front.jpg'").contains("front.jpg"))

        // restore all, as on a new phone: the photo comes back and the data is the exported one
        File(photosDir, "front.jpg").delete()
        note("After the move")
        click("btn_restoreAllDataFromGoogleDrive")
        positive()
        // The restore is done once its completion dialog fragment is found under this tag; the
        // photo and note checks depend on that.
        assertTrue(waitFor { activity.supportFragmentManager.findFragmentByTag("RestoreCompleteDialogFragment") != null })
        assertTrue(File(photosDir, "front.jpg").readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        assertTrue(notes.getNotes().any { it.title == "Before the move" })
        assertTrue(notes.getNotes().none { it.title == "After the move" })
    }

    /**
     * Opens the photo sync screen twice: the first time it uploads a local-only photo, the second
     * time it downloads the same photo after it is deleted locally.
     */
    @Test
    fun bodyPhotosSyncBothWays() {
        val activity = launchMain().get()
        activity.allow(R.id.pv_drive)
        File(photosDir, "side.jpg").writeBytes(byteArrayOf(4, 5, 6))

        // the sync screen uploads the photo Drive lacks
        activity.navController.navigate(R.id.syncPhotosFragment)
        val msg = { activity.findViewById<TextView>(R.id.tv_msg).text.toString() }
        // The message is formatted with the counts 1 and 0, here one photo uploaded and none
        // downloaded; the test polls because the sync starts when the screen opens.
        assertTrue(waitFor { msg() == activity.getString(R.string.backup_syncPhotoResult_msg, 1, 0) })
        assertTrue(driveFiles("name = 'side.jpg'").contains("side.jpg"))

        // opened again, it brings back the one the phone lacks
        File(photosDir, "side.jpg").delete()
        // The screen is closed and opened again, because opening it is what starts a sync.
        activity.navController.popBackStack()
        idle()
        activity.navController.navigate(R.id.syncPhotosFragment)
        // Now the counts are 0 and 1, and the file comes back with its original three bytes.
        assertTrue(waitFor { msg() == activity.getString(R.string.backup_syncPhotoResult_msg, 0, 1) })
        assertTrue(File(photosDir, "side.jpg").readBytes().contentEquals(byteArrayOf(4, 5, 6)))
    }

    /**
     * Creates a workout, finishes it so that its results are sent to Fit as one strength-training
     * session, then removes that session from the workout's menu.
     */
    @Test
    fun finishedWorkoutGoesToFitAndIsRemovedFromIt() {
        // The "createWorkout" command opens the workout editor first, so the shown fragment can be
        // cast to WorkoutInfoAeFragment.
        val activity = launchMain(Intent().putExtra("command", "createWorkout")).get()
        val editor = activity.shown as WorkoutInfoAeFragment
        editor.requireView().findViewById<EditText>(R.id.et_name).setText("Legs day")
        editor.requireView().findViewById<RadioButton>(R.id.rb_noLandmark).isChecked = true
        editor.onMenuItemSelected(RoboMenuItem(R.id.menu_addOrSave))
        assertTrue(waitFor { activity.navController.currentDestination!!.id == R.id.workoutFragment })
        // Fit access is granted after the workout exists; the account this leaves signed in is the
        // one the sessions are read with.
        activity.allow(R.id.pv_fit)
        val account = GoogleSignIn.getLastSignedInAccount(app)!!
        // Reads the account's sessions and takes the task's result straight away; callers poll it
        // with waitFor until the count they expect shows up.
        fun fitSessions() = Fitness.getSessionsClient(app, account).readSessions().result!!

        // finishing opens the results, which export the workout to Fit as a strength session
        (activity.shown as WorkoutFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_finish))
        idle()
        // Finishing asks for confirmation; only after it does the results screen open and the
        // export start.
        positive()
        assertEquals(R.id.workoutResultsFragment, activity.navController.currentDestination!!.id)
        assertTrue(waitFor { fitSessions().size == 1 })
        val workout = koin<WorkoutRepo>().getWorkouts().single()
        val session = fitSessions().single()
        // The session's identifier is "workout" followed by the workout's start time, which ties
        // the Fit entry to this workout.
        assertEquals("workout" + workout.startDateTime, session.identifier)
        assertEquals(FitnessActivities.STRENGTH_TRAINING, session.activity)

        // the workout's menu removes it from Fit
        activity.navController.navigate(R.id.workoutFragment, androidx.core.os.bundleOf("workoutId" to workout.id, "actionOnStart" to Int.MIN_VALUE))
        idle()
        (activity.shown as WorkoutFragment).onMenuItemSelected(RoboMenuItem(R.id.menu_removeFromGoogleFit))
        // The removal also runs in the background, so the test polls until Fit has no sessions
        // left.
        assertTrue(waitFor { fitSessions().isEmpty() })
    }
}
