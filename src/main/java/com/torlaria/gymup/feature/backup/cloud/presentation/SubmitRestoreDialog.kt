/*
 * Shows a warning dialog that asks the user to confirm a data restore. The companion show()
 * creates a new instance, stores the callback on it and attaches it under a fixed tag. Only the
 * positive button runs that callback.
 */
package com.torlaria.gymup.feature.backup.cloud.presentation

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torlaria.gymup.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class SubmitRestoreDialog : DialogFragment() {
    private var callback: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = MaterialAlertDialogBuilder(requireContext()).apply {
            setIcon(R.drawable.ic_warning_contrast_24dp)
            setTitle(R.string.backup_restoreData_title)
            setMessage(R.string.backup_restoreData_msg)
            setPositiveButton(R.string.action_replace) { _, _ ->
                callback?.invoke()
            }
        }
        return dialog.create()
    }

    companion object {

        private const val TAG = "SubmitRestoreDialogFragment"

        /**
         * If callback is null the dialog still appears, and the replace button just closes it
         * without doing anything else.
         */
        fun show(fm: FragmentManager, callback: (() -> Unit)?) {
            val dialog = SubmitRestoreDialog()
            dialog.callback = callback
            dialog.show(fm, TAG)
        }
    }
}
