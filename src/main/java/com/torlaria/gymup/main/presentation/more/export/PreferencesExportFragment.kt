/*
 * A settings screen that moves the user's data out of and back into the app by four routes. The
 * first is a full Google Drive backup: a database backup, then a photo upload. The second restores
 * from Drive: photos are synced first, then the newest database backup. The third uploads JSON to
 * a server under a six-digit code, and the fourth writes programs, workouts or measures to a file
 * and shares it. Each route shows a ProgressDialog that is updated on the main thread, through
 * Handler messages or syncState collectors. Cancel buttons set flags that the coroutines check
 * after their suspend calls return, and the top-level helpers receive this fragment to reach its
 * internal repos and dialogs.
 */
package com.torlaria.gymup.main.presentation.more.export

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.backup.domain.CloudBackupDbRepo
import com.torlaria.gymup.backup.domain.SyncPhotoRepo
import com.torlaria.gymup.backup.presentation.GoogleDriveErrorDialog
import com.torlaria.gymup.backup.presentation.RestoreCompleteDialog
import com.torlaria.gymup.backup.presentation.SubmitRestoreDialog
import com.torlaria.gymup.backup_local.domain.entity.BackupType
import com.torlaria.gymup.bfixday.domain.FixDayRepo
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.common.presentation.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import com.torlaria.gymup.th_bpose.domain.ThBPoseRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.repository.MonthRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.koin.android.ext.android.inject
import java.security.SecureRandom

/**
 * Each repository is injected lazily by Koin, so it is resolved on first use. The internal ones
 * are also read by the helper functions that receive this fragment.
 */
class PreferencesExportFragment : PreferencesBaseFragment() {

    private val analyticRepo: AnalyticRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val thBPoseRepo: ThBPoseRepo by inject()
    private val thBParamRepo: ThBParamRepo by inject()
    private val fixDayRepo: FixDayRepo by inject()
    internal val programRepo: ProgramRepo by inject()
    private val monthRepo: MonthRepo by inject()
    internal val workoutRepo: WorkoutRepo by inject()
    private val prefRepo: PrefRepo by inject()
    private val profileRepo: ProfileRepo by inject()
    internal val billingAggregatorRepo: BillingAggregatorRepo by inject()
    internal val bParamRepo: BParamRepo by inject()
    private val syncPhotoRepo: SyncPhotoRepo by inject()
    private val cloudBackupDbRepo: CloudBackupDbRepo by inject()

    /**
     * Created on the first code-transfer tap and kept for the life of this fragment instance, so
     * repeated taps upload under the same code.
     */
    private var manualExportCode: String? = null

    /**
     * The cancel buttons set these flags, which the running work checks. They do not cancel the
     * coroutine itself, so a suspend call already under way still runs to completion.
     */
    private var exportAllDataCancelled = false
    private var restoreAllDataCancelled = false
    /**
     * Holds the single active collector of syncPhotoRepo.syncState, so that only one flow drives a
     * progress dialog at a time.
     */
    private var syncPhotosJob: Job? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPrefFromResSafe(R.xml.pref_export, null)
        setListeners()
    }

    private fun setListeners() {
        // Every click lambda here returns true, whether or not the Drive permission check passed.
        setClickListener("btn_exportAllDataToGoogleDrive") {
            if (checkDrivePermission()) {
                exportAllDataWithDialog()
            }
            true
        }
        setClickListener("btn_restoreAllDataFromGoogleDrive") {
            if (checkDrivePermission()) {
                restoreAllDataFromGoogleDrive()
            }
            true
        }
        setClickListener("btn_toIOsThroughCode") {
            analyticRepo.logEvent("data_exportToIOs_byCode", null)
            // nextInt(900000) yields 0 to 899999, and adding 100000 always gives six digits, for
            // example 42 becomes "100042".
            if (manualExportCode == null) manualExportCode =
                (100000 + SecureRandom().nextInt(900000)).toString()
            transferDataToServerWithDialog(manualExportCode!!)
            true
        }

        setClickListener("btn_exportPrograms") {
            exportToFileWithDialog(ExportToFileDataType.PROGRAMS)
            true
        }
        setClickListener("btn_exportTrainings") {
            exportToFileWithDialog(ExportToFileDataType.WORKOUTS)
            true
        }
        setClickListener("btn_exportMeasures") {
            exportToFileWithDialog(ExportToFileDataType.MEASURES)
            true
        }
    }

    private fun transferDataToServerWithDialog(exportCode: String) {
        val progressDialog = ProgressDialog(requireContext()).apply {
            setTitle(R.string.export_exportingData_title)
            show()
        }
        // Runs on the main looper, so the messages sent from transferDataToServer update the
        // dialog safely. A what of 1 shows the preparing text, 2 shows the transferring text, and
        // any other value clears the message.
        val myHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                val msgText = when (msg.what) {
                    1 -> getString(R.string.export_preparingDataForTransfer_msg)
                    2 -> getString(R.string.export_transferDataToServer_msg)
                    else -> null
                }
                progressDialog.setMessage(msgText)
            }
        }
        lifecycleScope.launch {
            // transferring
            val ok = transferDataToServer(myHandler, exportCode)

            // show result
            progressDialog.dismiss()
            // On success the code is shown in the message and can be copied. Any false result from
            // the server upload goes to the generic error dialog.
            if (ok) {
                val msg = getString(R.string.prefExport_transferredByCode_msg, exportCode)
                showSuccessExportDialog(msg, exportCode)
            } else act.showErrorResultDialog(getString(R.string.export_transferDataError_error))
        }
    }

    /**
     * Builds three separate JSON documents: "lifting" holds a four-element array from the
     * exercise, program, month and workout repos, "body" a three-element array, and "preferences"
     * the settings array. It reports two phases to the handler and returns the upload result.
     */
    private suspend fun transferDataToServer(myHandler: Handler, exportCode: String): Boolean {
        // prepare data
        var msg = Message.obtain()
        msg.what = 1
        myHandler.sendMessage(msg)

        val liftingJson = JSONObject()
        val jsonArrayProgramsToTransfer = JSONArray().apply {
            put(
                thExerciseRepo.getUserThExercisesForIos()
            )
            put(programRepo.getUserProgramsForIos())
            put(monthRepo.getMonthsForIos())
            put(workoutRepo.getWorkoutsInJsonForIos())
        }
        liftingJson.put("lifting", jsonArrayProgramsToTransfer)

        val bodyJson = JSONObject()
        val jsonArrayBodyToTransfer = JSONArray().apply {
            put(thBParamRepo.getUserBParamsForIos())
            put(thBPoseRepo.getUserBPosesForIos())
            put(fixDayRepo.getFixDaysForIos())
        }
        bodyJson.put("body", jsonArrayBodyToTransfer)

        val preferencesJson = JSONObject()
        // The install id is appended to the settings array in the same n/v name-value shape the
        // other entries are given here, under the name "uuid".
        val jsonArraySettingsToTransfer = prefRepo.jsonArraySettings.apply {
            put(JSONObject().apply {
                put("n", "uuid")
                put("v", profileRepo.getInstId())
            })
        }
        preferencesJson.put("preferences", jsonArraySettingsToTransfer)

        // All three parts are serialized before phase 2 is reported, so the "transferring" message
        // covers only the upload.
        val liftingPart = liftingJson.toString()
        val bodyPart = bodyJson.toString()
        val preferencesPart = preferencesJson.toString()

        // transferring
        msg = Message.obtain()
        msg.what = 2
        myHandler.sendMessage(msg)
        return profileRepo.exportUserData(
            liftingPart = liftingPart,
            bodyPart = bodyPart,
            settingsPart = preferencesPart,
            exportCode = exportCode
        )
    }

    /**
     * The dialog starts indeterminate and receives progress updates through
     * ExportToFileWithDialogHandler. A max of 100 is set only for WORKOUTS.
     */
    private fun exportToFileWithDialog(expType: ExportToFileDataType) {
        val progressDialog = ProgressDialog(requireContext()).apply {
            setTitle(R.string.export_pleaseWait_title)
            setMessage(getString(R.string.export_pleaseWait_msg))
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setProgressNumberFormat(null)
            if (expType == ExportToFileDataType.WORKOUTS) max = 100
            isIndeterminate = true
        }
        // A one-element array acts as a mutable box shared with exportToFile, because the cancel
        // listener cannot reassign a captured local val. Cancelling sets the flag but does not
        // stop the coroutine.
        val isCancel = booleanArrayOf(false)
        progressDialog.setOnCancelListener {
            toastLong(R.string.pref_cancelOperationNotify_msg)
            isCancel[0] = true
        }
        progressDialog.show()

        // Created on the main looper so that progress messages sent from the IO thread reach the
        // dialog on the UI thread.
        val handler = ExportToFileWithDialogHandler(progressDialog, Looper.getMainLooper())

        lifecycleScope.launch {
            val result = exportToFile(expType, handler, isCancel)
            progressDialog.dismiss()
            // Cancellation is checked first, so even a Success result is discarded silently once
            // the user has cancelled.
            when {
                isCancel[0] -> return@launch
                result == ExportToFileResult.Error -> toastLong(R.string.export_exportError_error)
                result is ExportToFileResult.Success -> {
                    val shareIntent = IntentUtils.getShareFileIntent(
                        requireContext(),
                        result.path,
                        result.description,
                        "text/plain"
                    )
                    // The chooser opens only when act.checkIntent accepts the intent. Otherwise
                    // nothing happens and no message is shown.
                    if (act.checkIntent(shareIntent)) startActivity(
                        Intent.createChooser(
                            shareIntent, getString(R.string.action_shareFile)
                        )
                    )
                }
            }
        }
    }

    /**
     * [handler] is used to notice progress.
     * @return result of the export
     */
    private suspend fun exportToFile(
        expType: ExportToFileDataType,
        handler: Handler,
        cancel: BooleanArray
    ): ExportToFileResult = withContext(Dispatchers.IO) {
        // The export runs on Dispatchers.IO. The fragment is passed in so the helper can use its
        // repos.
        exportToFileWork(expType, this@PreferencesExportFragment, handler, cancel)
    }

    /**
     * The Copy button puts the export code on the clipboard, labelled with the program-code
     * string. If the system service is not a ClipboardManager, it returns without a toast.
     */
    private fun showSuccessExportDialog(msg: String, code: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_done)
            .setMessage(msg)
            .setIcon(R.drawable.ic_info_outline_contrast_24dp)
            .setPositiveButton(R.string.action_ok, null)
            .setNeutralButton(R.string.action_copy) { _, _ ->
                val clipboard =
                    act.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        ?: return@setNeutralButton
                clipboard.setPrimaryClip(
                    ClipData.newPlainText(getString(R.string.program_programCode_msg), code)
                )
                toast(getString(R.string.msg_copied2, code))
            }
            .show()
    }

    /* Asks the user to confirm before restoring all data from Google Drive. */
    private fun restoreAllDataFromGoogleDrive() {
        SubmitRestoreDialog.show(requireActivity().supportFragmentManager) {
            restoreAllDataWithDialog()
        }
    }

    /* Backs up the database to Google Drive, then uploads the photos. */
    private fun exportAllDataWithDialog() {
        // The flag is reset on every run, because a previous cancel would otherwise make this run
        // stop right after the database backup.
        exportAllDataCancelled = false

        ProgressDialog(requireContext()).apply {
            setTitle(R.string.backup_copyDataToDrive_title)
            setMessage(act.getString(R.string.backup_copyDataToDriveStrep1_msg))
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setProgressNumberFormat(null)
            isIndeterminate = true
            // The dialog cannot be dismissed by back or an outside tap, so the Cancel button is
            // the only way out.
            setCancelable(false)
            // Cancelling stops the photo sync and closes the dialog. A database backup already in
            // progress still finishes, but its result is then ignored.
            setButton(DialogInterface.BUTTON_POSITIVE, act.getString(R.string.action_cancel)) { _, _ ->
                exportAllDataCancelled = true
                syncPhotoRepo.cancelOperation()
                dismiss()
            }
            show()
        }.also { backupDialog ->
            lifecycleScope.launch {
                val isDbBackupSuccess = cloudBackupDbRepo.backupToDrive(
                    BackupType.MIGRATE,
                    showNotification = true
                )

                // This check runs after backupToDrive returns, because the Cancel button cannot
                // interrupt that call.
                if (exportAllDataCancelled) {
                    return@launch
                }

                // On success the same dialog moves on to step 2. On failure the Drive error dialog
                // is shown, and its action leads to the profile screen.
                if (isDbBackupSuccess) {
                    exportPhotos(backupDialog)
                } else {
                    showErrorGoogleDriveDialog()
                    backupDialog.dismiss()
                }
            }
        }
    }

    /**
     * Step 2 reuses the backup dialog with a new message and starts the upload sync. Progress and
     * completion are handled by exportPhotosSyncState on each emitted state.
     */
    private fun exportPhotos(progressDialog: ProgressDialog) {
        progressDialog.setMessage(act.getString(R.string.backup_copyDataToDriveStrep2_msg))
        syncPhotoRepo.syncPhotos(lastSync = true, false)
        // Any earlier collector is cancelled before the new one is started, so that two flows
        // never update the dialogs at once.
        syncPhotosJob?.cancel()
        // The collector is tied to the view lifecycle, so collection stops when the view is
        // destroyed, unlike the lifecycleScope coroutines used elsewhere.
        syncPhotosJob = syncPhotoRepo.syncState.onEach {
            exportPhotosSyncState(
                progressDialog,
                this@PreferencesExportFragment,
                it
            )
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Shows the exported item count together with the signed-in account's email. When the account
     * flow holds null, the email argument is null.
     */
    internal fun showSuccessResultDialog(exportAmount: Int) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_done)
            .setMessage(
                getString(
                    R.string.backup_copyDataToDriveResult_msg,
                    exportAmount,
                    (profileRepo.googleAccountFlow.value as GoogleSignInAccount?)?.email
                )
            )
            .setCancelable(false)
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    /* Downloads the photos from Google Drive while showing the progress dialog. */
    private fun restoreAllDataWithDialog() {
        // The flag is cleared here, just as it is for export, before a new restore starts.
        restoreAllDataCancelled = false

        ProgressDialog(requireContext()).apply {
            setTitle(R.string.backup_restoreDataFromDrive_title)
            setMessage(act.getString(R.string.backup_restoreDataFromDriveStep1_msg))
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setProgressNumberFormat(null)
            isIndeterminate = true
            setCancelable(false)
            setButton(DialogInterface.BUTTON_POSITIVE, act.getString(R.string.action_cancel)) { _, _ ->
                restoreAllDataCancelled = true
                syncPhotoRepo.cancelOperation()
                dismiss()
            }
            show()
        }.also { backupDialog ->
            syncPhotoRepo.syncPhotos(lastSync = false, fullSync = true)
            syncPhotosJob?.cancel()
            syncPhotosJob = syncPhotoRepo.syncState.onEach {
                restoreSyncState(
                    backupDialog,
                    this@PreferencesExportFragment,
                    it
                )
            }.launchIn(viewLifecycleOwner.lifecycleScope)
        }
    }

    /**
     * Restores the newest Drive database backup. A null list or a failed restore shows the Drive
     * error dialog, and an empty list shows a "no backup found" error. Only on success does
     * RestoreCompleteDialog appear, and its callback runs restoreCompleted.
     */
    internal fun restoreDbByLastBackup(progressDialog: ProgressDialog) {
        progressDialog.setMessage(act.getString(R.string.backup_restoreDataFromDriveStrep2_msg))
        lifecycleScope.launch {
            // The list is copied into a mutable one so it can be sorted in place.
            val backups = cloudBackupDbRepo.getDriveBackups()?.toMutableList()
            if (backups == null) {
                progressDialog.dismiss()
                showErrorGoogleDriveDialog()
                return@launch
            }

            if (backups.isEmpty()) {
                progressDialog.dismiss()
                act.showErrorResultDialog(getString(R.string.backup_noDriveBackupFound_error))
                return@launch
            }

            // Newest modification first, so the first entry is the latest backup. Throws if a
            // modified time is null.
            backups.sortWith { o1, o2 -> o2.modifiedTime!!.value.compareTo(o1.modifiedTime!!.value) }
            // For example, modified times of 100, 300 and 200 are sorted to 300, 200, 100, so the
            // backup with time 300 is restored.
            val isRestored = cloudBackupDbRepo.restoreFromDrive(backups[0])
            if (!isRestored) {
                progressDialog.dismiss()
                showErrorGoogleDriveDialog()
                return@launch
            }

            progressDialog.dismiss()
            RestoreCompleteDialog.show(requireActivity().supportFragmentManager) {
                restoreCompleted(this@PreferencesExportFragment)
            }
        }
    }

    /**
     * Returns true when the Drive permission flow is set. Otherwise it shows a snackbar whose
     * action opens the profile screen and returns false, so the caller skips the Drive operation.
     */
    private fun checkDrivePermission(): Boolean =
        if (profileRepo.drivePermissionFlow.value) true else {
            act.showCommonSnackbar(
                message = getString(R.string.drive_needPermission_error),
                actionText = getString(R.string.action_adjust),
                action = {
                    findNavController().navigateSafe(
                        PreferencesExportFragmentDirections.actionPreferencesExportFragmentToProfileFragment()
                    )
                }
            )
            false
        }

    /**
     * Its action opens the profile screen, where Drive access is configured. This dialog uses
     * parentFragmentManager, while the other dialogs here use the activity's fragment manager.
     */
    internal fun showErrorGoogleDriveDialog() {
        GoogleDriveErrorDialog.show(parentFragmentManager) {
            findNavController().navigateSafe(
                PreferencesExportFragmentDirections.actionPreferencesExportFragmentToProfileFragment()
            )
        }
    }

    /**
     * Selects which data set exportToFileWork writes, and WORKOUTS is the only type that also sets
     * a progress max of 100.
     */
    enum class ExportToFileDataType {
        PROGRAMS, WORKOUTS, MEASURES
    }

    /**
     * Error is a singleton compared with ==, while Success carries the file path and description
     * used to build the share intent.
     */
    sealed class ExportToFileResult {
        data object Error : ExportToFileResult()
        data class Success(val path: String, val description: String) : ExportToFileResult()
    }
}
