/*
 * Lets the user export and restore their data in four ways: a Google Drive backup, a Google Drive
 * restore, a transfer keyed by a six-digit code, and text files shared through the system chooser.
 * A Drive backup runs in two phases on one progress dialog: exportAllDataWithDialog backs up the
 * database, then exportPhotos uploads photos and follows the photoSyncService.syncState flow. A
 * restore runs the other way round: restoreAllDataWithDialog downloads photos first, and its
 * Success state hands over to restoreDbByLastBackup, which restores the newest Drive backup and
 * then offers an app restart. File export builds text on the IO dispatcher in exportToFile, and
 * exportToFileWithDialog shares the result. The cancellation flags, the single syncPhotosJob
 * collector and the cached transfer code are shared across repeated taps on this screen.
 */
package com.torlaria.gymup.feature.main.presentation.more.export

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.isInvisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.ui.base.AppRestarter
import com.torlaria.gymup.appcore.ui.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.feature.backup.cloud.domain.CloudBackupDbRepo
import com.torlaria.gymup.feature.backup.cloud.domain.PhotoSyncService
import com.torlaria.gymup.feature.backup.cloud.domain.SyncState
import com.torlaria.gymup.feature.backup.cloud.presentation.GoogleDriveErrorDialog
import com.torlaria.gymup.feature.backup.cloud.presentation.RestoreCompleteDialog
import com.torlaria.gymup.feature.backup.cloud.presentation.SubmitRestoreDialog
import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType
import com.torlaria.gymup.feature.bparam.domain.usecase.GetBParamsAsTextUseCase
import com.torlaria.gymup.feature.main.domain.TransferAllDataForIosUseCase
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.program.domain.usecase.GetUserProgramAsTextUseCase
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutsAsTextUseCase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import timber.log.Timber

class PreferencesExportFragment: PreferencesBaseFragment() {

    /**
     * Dependencies come from Koin through by inject(), so each one is resolved lazily on first
     * use, not when the fragment is created.
     */
    private val analyticManager: AnalyticManager by inject()
    private val profileManager: ProfileManager by inject()
    private val appStatusProvider: AppStatusProvider by inject()
    private val getBParamsAsTextUseCase: GetBParamsAsTextUseCase by inject()
    private val photoSyncService: PhotoSyncService by inject()
    private val cloudBackupDbRepo: CloudBackupDbRepo by inject()
    private val appRestarter: AppRestarter by inject()
    private val getWorkoutsAsTextUseCase: GetWorkoutsAsTextUseCase by inject()
    private val transferAllDataForIosUseCase: TransferAllDataForIosUseCase by inject()
    private val getUserProgramAsTextUseCase: GetUserProgramAsTextUseCase by inject()

    // Flag to indicate the data copying was cancelled by user and result should be ignored
    private var exportAllDataCancelled = false
    /**
     * Set to true by the Cancel button of the restore dialog and reset to false at the start of
     * every restore run.
     */
    private var restoreAllDataCancelled = false
    /**
     * Holds the collector of photoSyncService.syncState; cancelling it before a new collection
     * starts leaves this fragment with at most one collector reacting to sync states.
     */
    private var syncPhotosJob: Job? = null

    /**
     * Created on the first tap of the code-transfer button and kept in this field, so later taps
     * on the same fragment instance send the same code again.
     */
    private var manualExportCode: String? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPrefFromResSafe(R.xml.pref_export, null)

        // Listeners are attached after the preference XML is set, because they address its entries
        // by key.
        setListeners()
    }

    private fun setListeners() {
        // Every handler returns true to mark the click as consumed; the Drive actions run only
        // when checkDrivePermission passes.
        setClickListener("btn_exportAllDataToGoogleDrive") {
            if (checkDrivePermission()) exportAllDataWithDialog()
            true
        }
        setClickListener("btn_restoreAllDataFromGoogleDrive") {
            if (checkDrivePermission()) restoreAllDataFromGoogleDrive()
            true
        }
        setClickListener("btn_toIOsThroughCode") {
            analyticManager.logEvent("data_exportToIOs_byCode", null)
            if (manualExportCode == null) {
                // nextInt(900_000) yields 0..899999, so the sum is always six digits: 0 gives
                // 100000 and 899999 gives 999999.
                manualExportCode = (100_000 + SecureRandom().nextInt(900_000)).toString()
            }
            // Non-null at this point, because it was assigned just above if it was missing.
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

    /**
     * Shows a titled progress dialog, runs the transfer use case in lifecycleScope, and then shows
     * either the success dialog with the code or a generic error dialog, depending on the Boolean
     * result.
     */
    private fun transferDataToServerWithDialog(exportCode: String) {
        val progressDialog = ProgressDialog(requireContext()).apply {
            setTitle(R.string.export_exportingData_title)
            show()
        }

        lifecycleScope.launch {
            // The use case reports stages as numbers: 1 shows the preparing message, 2 shows the
            // sending message, and any other value clears the message to null.
            val res = transferAllDataForIosUseCase.invoke(exportCode, { progress ->
                progressDialog.setMessage(when (progress) {
                    1 -> getString(R.string.export_preparingDataForTransfer_msg)
                    2 -> getString(R.string.export_transferDataToServer_msg)
                    else -> null
                })
            })
            // The dialog is dismissed before the result dialog appears, so the two are never
            // stacked.
            progressDialog.dismiss()

            if (res) {
                val msg = getString(R.string.prefExport_transferredByCode_msg, exportCode)
                showSuccessExportDialog(msg, exportCode)
            } else {
                uiHelper.showErrorResultDialog(getString(R.string.export_transferDataError_error))
            }
        }
    }

    /**
     * The dialog starts indeterminate and is cancelable; cancelling it shows a toast and cancels
     * the export job. It becomes a percentage bar only once exportToFile reports progress, which
     * happens for workouts alone.
     */
    private fun exportToFileWithDialog(expType: ExportToFileDataType) {
        val progressDialog = ProgressDialog(requireContext())
        progressDialog.apply {
            setTitle(R.string.export_pleaseWait_title)
            setMessage(getString(R.string.export_pleaseWait_msg))
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setProgressNumberFormat(null)
            // A maximum of 100 matches the percentage the workouts use case reports, so each unit
            // is one percent.
            if (expType == ExportToFileDataType.WORKOUTS) setMax(100) // for 1% progress step
            isIndeterminate = true
        }
        // Declared before the cancel listener so the listener can capture it; it is assigned once
        // launch returns.
        var job: Job? = null
        progressDialog.setOnCancelListener {
            toastLong(R.string.pref_cancelOperationNotify_msg)
            job?.cancel()
        }
        progressDialog.show()
        job = lifecycleScope.launch {
            // The context is taken here, while attached: the fragment may be gone when the export
            // ends on the IO dispatcher.
            val res = exportToFile(expType, requireContext(), { progress ->
                progressDialog.isIndeterminate = false
                // The Float progress is truncated, so 42.7 becomes 42 on the 0..100 bar.
                progressDialog.progress = progress.toInt()
            })
            progressDialog.dismiss()
            when (res) {
                is ExportToFileResult.Success -> {
                    // The written file is shared as text/plain, and the chooser opens only when
                    // checkIntent accepts the intent.
                    val shareFileIntent = IntentUtils.getShareFileIntent(
                        requireContext(), res.path, res.description, "text/plain"
                    )
                    if (checkIntent(shareFileIntent)) {
                        startActivity(Intent.createChooser(shareFileIntent, getString(R.string.action_shareFile)))
                    }
                }
                is ExportToFileResult.Error -> toastLong(R.string.export_exportError_error)
            }
        }
    }

    /**
     * Builds the text of the chosen data type and writes it to a file in the external cache dir.
     */
    private suspend fun exportToFile(
        expType: ExportToFileDataType,
        context: Context,
        onProgress: (Float) -> Unit
    ): ExportToFileResult = withContext(Dispatchers.IO) {
        // Each when branch assigns these vals exactly once, and because the when over the enum is
        // exhaustive the compiler proves they are set before use.
        val text: String
        val description: String
        val fileName: String
        when (expType) {
            ExportToFileDataType.PROGRAMS -> {
                text = getUserProgramAsTextUseCase.invoke()
                description = getString(R.string.prefExcel_programs_msg)
                fileName = "programs.txt"
            }
            ExportToFileDataType.WORKOUTS -> {
                // The first argument is true when the app lacks full access; this is the only
                // branch that forwards onProgress.
                text = getWorkoutsAsTextUseCase.invoke(!appStatusProvider.isFullAccess(), onProgress)
                description = context.getString(R.string.prefExcel_workouts_msg)
                fileName = "workouts.txt"
            }
            ExportToFileDataType.MEASURES -> {
                text = getBParamsAsTextUseCase.invoke()
                description = getString(R.string.prefExcel_bodyMeasurements_msg)
                fileName = "body.txt"
            }
        }
        // The file sits in the app's external cache dir under a fixed name per type, so each
        // export overwrites the previous file of the same type.
        val path = "${context.externalCacheDir}/$fileName"
        try {
            // Text is encoded as windows-1251; OutputStreamWriter replaces characters that this
            // charset cannot map.
            val writer = BufferedWriter(OutputStreamWriter(FileOutputStream(path), "windows-1251"))
            writer.write(text)
            writer.close()
            ExportToFileResult.Success(path, description)
        } catch (e: IOException) {
            Timber.e(e)
            ExportToFileResult.Error
        }
    }

    /**
     * Shows the result message; the Copy button puts the code on the clipboard and confirms with a
     * toast, and it does nothing if the clipboard service cannot be obtained as a
     * ClipboardManager.
     */
    private fun showSuccessExportDialog(msg: String, code: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_done)
            .setMessage(msg)
            .setIcon(R.drawable.ic_info_outline_contrast_24dp)
            .setPositiveButton(R.string.action_ok, null)
            .setNeutralButton(R.string.action_copy) { _, _ ->
                val clipMng = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return@setNeutralButton
                clipMng.setPrimaryClip(ClipData.newPlainText(getString(R.string.program_programCode_msg), code))
                toast(getString(R.string.msg_copied2, code))
            }
            .show()
    }


    /**
     * The restore starts only after the user confirms in SubmitRestoreDialog.
     */
    private fun restoreAllDataFromGoogleDrive() {
        SubmitRestoreDialog.show(requireActivity().supportFragmentManager) {
            restoreAllDataWithDialog()
        }
    }

    /**
     * Common operation: part 1/2.
     * Starts showing progress dialog and copies all data to Google Drive.
     * At the end transfers to [exportPhotos] at case of success
     */
    private fun exportAllDataWithDialog() {
        // Reset on every run because the field lives as long as the fragment and may still be true
        // from an earlier cancel.
        exportAllDataCancelled = false
        val progressDialog = ProgressDialog(requireContext())
        progressDialog.apply {
            setTitle(R.string.backup_copyDataToDrive_title)
            setMessage(requireContext().getString(R.string.backup_copyDataToDriveStrep1_msg))
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setProgressNumberFormat(null)
            isIndeterminate = true
            // Not cancelable, so only the Cancel button closes the dialog; that button sets the
            // flag, asks the sync service to cancel, and dismisses the dialog.
            setCancelable(false)
            setButton(
                AlertDialog.BUTTON_POSITIVE,
                requireContext().getString(R.string.action_cancel)
            ) { _, _ ->
                exportAllDataCancelled = true
                photoSyncService.cancelOperation()
                dismiss()
            }
            show()
        }

        lifecycleScope.launch {
            val success = cloudBackupDbRepo.backupToDrive(BackupType.MIGRATE, needConcentrateData = true)
            // After a cancel, the backup result is ignored: no photo phase and no error dialog,
            // since the dialog is already gone.
            if (exportAllDataCancelled) return@launch

            // On success the same dialog is reused for the photo phase; on failure the error
            // dialog is shown and the progress dialog closed.
            if (success) exportPhotos(progressDialog)
            else {
                showErrorGoogleDriveDialog()
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Common operation. part 2/2.
     * Starts export photos files to Google Drive and show progress in opened [progressDialog].
     * At the end shows success/failed result
     */
    private fun exportPhotos(progressDialog: ProgressDialog) {
        // Switches the still-indeterminate dialog to the step-two message.
        progressDialog.setMessage(requireContext().getString(R.string.backup_copyDataToDriveStrep2_msg))

        // Upload only; nothing is downloaded during export.
        photoSyncService.syncPhotos(upload = true, download = false)

        // Stops any earlier collector before attaching a new one to the same state flow.
        syncPhotosJob?.cancel()
        syncPhotosJob = photoSyncService.syncState
            .onEach {
                when (it) {
                    // A null state or a missing permission closes the dialog with no message,
                    // while Prepare keeps it indeterminate.
                    null,
                    SyncState.NeedPermission -> progressDialog.dismiss()
                    SyncState.Prepare -> {}
                    SyncState.Error -> {
                        showErrorGoogleDriveDialog()
                        progressDialog.dismiss()
                    }
                    is SyncState.ProgressChange -> {
                        // The first progress event turns the bar determinate with a count format
                        // and the total as max; later events only move the bar, so done 9 of total
                        // 15 shows 9/15.
                        if (progressDialog.isIndeterminate) {
                            progressDialog.apply {
                                isIndeterminate = false
                                setProgressNumberFormat("%1d/%2d") // like 9/15
                                setMax(it.totalAmount)
                            }
                        }
                        progressDialog.setProgress(it.doneAmount)
                    }
                    is SyncState.Success -> {
                        // The success text includes the uploaded count and the current Google
                        // account email.
                        showSuccessResultDialog(it.exportAmount)
                        progressDialog.dismiss()
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Not cancelable, so the user has to press OK to close it.
     */
    private fun showSuccessResultDialog(exportAmount: Int) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_done)
            .setMessage(
                getString(
                    R.string.backup_copyDataToDriveResult_msg,
                    exportAmount,
                    profileManager.googleAccountFlow.value?.email
                )
            )
            .setCancelable(false)
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    /**
     * Common operation: part 1/2.
     * Starts showing progress dialog and pulls photo files from Google Drive.
     * At the end transfers to [restoreDbByLastBackup] at case of success
     */
    private fun restoreAllDataWithDialog() {
        // Photos are downloaded first, and the database is restored only after the photo sync
        // reports Success.
        restoreAllDataCancelled = false
        val progressDialog = ProgressDialog(requireContext()).apply {
            setTitle(R.string.backup_restoreDataFromDrive_title)
            setMessage(requireContext().getString(R.string.backup_restoreDataFromDriveStep1_msg))
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setProgressNumberFormat(null)
            isIndeterminate = true
            setCancelable(false)
            setButton(
                AlertDialog.BUTTON_POSITIVE,
                requireContext().getString(R.string.action_cancel)
            ) { _, _ ->
                restoreAllDataCancelled = true
                photoSyncService.cancelOperation()
                dismiss()
            }
            show()
        }

        // Download only; nothing is uploaded during restore.
        photoSyncService.syncPhotos(upload = false, download = true)

        syncPhotosJob?.cancel()
        syncPhotosJob = photoSyncService.syncState
            .onEach { state ->
                when (state) {
                    // Null closes the dialog; unlike the export observer, NeedPermission leaves it
                    // open here.
                    null -> progressDialog.dismiss()
                    SyncState.NeedPermission -> {}
                    SyncState.Error -> {
                        showErrorGoogleDriveDialog()
                        progressDialog.dismiss()
                    }
                    SyncState.Prepare -> {}
                    is SyncState.ProgressChange -> {
                        if (progressDialog.isIndeterminate) {
                            progressDialog.apply {
                                isIndeterminate = false
                                setProgressNumberFormat("%1d/%2d") // like 9/15
                                setMax(state.totalAmount)
                            }
                        }
                        progressDialog.setProgress(state.doneAmount)
                    }
                    is SyncState.Success -> {
                        // The Cancel button is hidden once the database phase begins, so that
                        // phase cannot be cancelled from this dialog; isInvisible keeps its space
                        // in the layout.
                        progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).isInvisible = true
                        restoreDbByLastBackup(progressDialog)
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Common operation. part 2/2.
     * Starts restoring user data database from Google Drive and show progress in opened [progressDialog].
     * At the end restarts application async.
     */
    private fun restoreDbByLastBackup(progressDialog: ProgressDialog) {
        progressDialog.setMessage(requireContext().getString(R.string.backup_restoreDataFromDriveStrep2_msg))
        lifecycleScope.launch {
            // Null signals a failed Drive request and leads to the Drive error dialog, while an
            // empty list leads to the no-backup message; the list is copied as mutable so it can
            // be sorted in place.
            val userBackups = cloudBackupDbRepo.getDriveBackups()?.toMutableList()
            if (userBackups == null) {
                progressDialog.dismiss()
                showErrorGoogleDriveDialog()
                return@launch
            }
            if (userBackups.isEmpty()) {
                progressDialog.dismiss()
                uiHelper.showErrorResultDialog(getString(R.string.backup_noDriveBackupFound_error))
                return@launch
            }

            // newest backup first
            userBackups.sortWith { first, second ->
                second.modifiedTime!!.value.compareTo(first.modifiedTime!!.value)
            }
            // After the sort, index 0 is the most recently modified backup.
            val actualBackup = userBackups[0]

            val res = cloudBackupDbRepo.restoreFromDrive(actualBackup)
            // The dialog is dismissed before either the error dialog or the completion dialog is
            // shown.
            progressDialog.dismiss()
            if (!res) {
                showErrorGoogleDriveDialog()
                return@launch
            }

            // The app restarts only from the completion dialog's callback, after the restore has
            // succeeded.
            RestoreCompleteDialog.show(requireActivity().supportFragmentManager) {
                appRestarter.restartApp(requireContext())
            }
        }
    }

    /**
     * Reads the current value of the permission flow. When permission is missing it shows a
     * snackbar whose action opens the profile screen, and returns false so the caller skips the
     * Drive operation.
     */
    private fun checkDrivePermission(): Boolean {
        val hasPermission = profileManager.drivePermissionFlow.value
        if (!hasPermission) {
            val msg = getString(R.string.drive_needPermission_error)
            uiHelper.showCommonSnackbar(msg, getString(R.string.action_adjust)) {
                this.findNavController().navigateSafe(
                    PreferencesExportFragmentDirections.actionPreferencesExportFragmentToProfileFragment()
                )
            }
            return false
        }
        return true
    }

    private fun showErrorGoogleDriveDialog() {
        // The error dialog's callback opens the profile screen through the same navigation action
        // as the permission snackbar.
        GoogleDriveErrorDialog.show(parentFragmentManager) {
            this.findNavController().navigateSafe(
                PreferencesExportFragmentDirections.actionPreferencesExportFragmentToProfileFragment()
            )
        }
    }

    /**
     * Chooses which use case, description and file name exportToFile uses.
     */
    private enum class ExportToFileDataType {
        PROGRAMS,
        WORKOUTS,
        MEASURES
    }
    /**
     * Success carries the file path and the share description; Error carries no data and leads
     * only to a toast.
     */
    private sealed class ExportToFileResult {
        data class Success(val path: String, val description: String): ExportToFileResult()
        data object Error: ExportToFileResult()
    }
}
