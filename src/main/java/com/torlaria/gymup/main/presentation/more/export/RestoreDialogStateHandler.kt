/*
 * Drives a progress dialog while a cloud backup is fetched for restoring. Progress updates fill
 * the bar, and an error shows the Drive error dialog and closes it. On success the dialog stays
 * open and is handed to the fragment for the database restore.
 */
package com.torlaria.gymup.main.presentation.more.export

import android.app.ProgressDialog
import android.content.DialogInterface
import android.view.View

import com.torlaria.gymup.backup.domain.SyncState

private class RestoreDialogStateHandler(
    private val progressDialog: ProgressDialog,
    private val fragment: PreferencesExportFragment
) {
    fun handle(state: SyncState?) {
        when (state) {
            null -> {
                progressDialog.dismiss()
            }
            is SyncState.NeedPermission -> {}
            is SyncState.Error -> {
                fragment.showErrorGoogleDriveDialog()
                progressDialog.dismiss()
            }
            is SyncState.Prepare -> {}
            is SyncState.ProgressChange -> {
                if (progressDialog.isIndeterminate) {
                    progressDialog.isIndeterminate = false
                    progressDialog.setProgressNumberFormat("%1d/%2d")
                    progressDialog.max = state.totalAmount
                }
                progressDialog.progress = state.doneAmount
            }
            is SyncState.Success -> {
                // The positive button is hidden before the restore starts; an invisible view takes
                // no clicks.
                progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).visibility = View.INVISIBLE
                fragment.restoreDbByLastBackup(progressDialog)
            }
        }
    }
}
