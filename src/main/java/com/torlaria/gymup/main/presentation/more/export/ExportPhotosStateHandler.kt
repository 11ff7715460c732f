/*
 * Maps photo-export sync states onto a progress dialog and the fragment's result dialogs. Progress
 * updates move the bar, and Prepare leaves the dialog untouched. Success, error, null or a
 * permission request each close the dialog.
 */
package com.torlaria.gymup.main.presentation.more.export

import android.app.ProgressDialog

import com.torlaria.gymup.backup.domain.SyncState

private class ExportPhotosStateHandler(
    private val progressDialog: ProgressDialog,
    private val fragment: PreferencesExportFragment
) {
    fun handle(state: SyncState?) {
        when (state) {
            // A null state and a permission request are treated the same: the dialog simply
            // closes, with no message shown.
            null, is SyncState.NeedPermission -> {
                progressDialog.dismiss()
            }
            is SyncState.Prepare -> {}
            is SyncState.Error -> {
                fragment.showErrorGoogleDriveDialog()
                progressDialog.dismiss()
            }
            is SyncState.ProgressChange -> {
                // The first progress update swaps the spinner for a determinate bar sized to
                // totalAmount. Later updates only set the count, so 3 of 10 reads "3/10".
                if (progressDialog.isIndeterminate) {
                    progressDialog.isIndeterminate = false
                    progressDialog.setProgressNumberFormat("%1d/%2d")
                    progressDialog.max = state.totalAmount
                }
                progressDialog.progress = state.doneAmount
            }
            is SyncState.Success -> {
                fragment.showSuccessResultDialog(state.exportAmount)
                progressDialog.dismiss()
            }
        }
    }
}
