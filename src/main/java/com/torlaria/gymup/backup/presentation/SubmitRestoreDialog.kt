/*
 * Asks the user to confirm replacing all data. The optional callback runs only when Replace is
 * pressed. The dialog stays cancellable, so closing it by back press or an outside tap does
 * nothing further.
 */
package com.torlaria.gymup.backup.presentation

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torlaria.gymup.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Dialog to confirm restoring all data.
 */
class SubmitRestoreDialog : DialogFragment() {

    private var callback: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = MaterialAlertDialogBuilder(requireContext())
        dialogBuilder.setIcon(R.drawable.ic_warning_contrast_24dp)
        dialogBuilder.setTitle(R.string.backup_restoreData_title)
        dialogBuilder.setMessage(R.string.backup_restoreData_msg)
        // This is the only button, so choosing Replace is the only path that triggers the restore
        // callback.
        dialogBuilder.setPositiveButton(R.string.action_replace) { _, _ -> callback?.invoke() }
        return dialogBuilder.create()
    }

    companion object {
        private const val TAG = "SubmitRestoreDialogFragment"

        fun show(fm: FragmentManager, callback: (() -> Unit)?) {
            SubmitRestoreDialog().apply {
                this.callback = callback
            }.show(fm, TAG)
        }
    }
}
