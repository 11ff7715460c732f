/*
 * Tells the user that data restoration succeeded and runs an optional callback when OK is pressed.
 * The callback is held in a plain field set by show, so it is absent if the system recreates the
 * dialog.
 */
package com.torlaria.gymup.backup.presentation

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torlaria.gymup.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Dialog to confirm successful data restoration.
 */
class RestoreCompleteDialog : DialogFragment() {

    private var callback: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = MaterialAlertDialogBuilder(requireContext())
        dialogBuilder.setTitle(R.string.prefBackup_restoreData_title)
        dialogBuilder.setMessage(R.string.prefBackup_dataIsRestored_msg)
        dialogBuilder.setPositiveButton(R.string.action_ok) { _, _ -> callback?.invoke() }
        return dialogBuilder.create()
    }

    companion object {
        private const val TAG = "RestoreCompleteDialogFragment"

        fun show(fm: FragmentManager, callback: (() -> Unit)?) {
            RestoreCompleteDialog().apply {
                this.callback = callback
                // Turning off cancelling means back presses and outside taps do not close the
                // dialog. OK is the only way out, so the callback runs whenever the user leaves
                // it.
                isCancelable = false
            }.show(fm, TAG)

        }
    }
}
