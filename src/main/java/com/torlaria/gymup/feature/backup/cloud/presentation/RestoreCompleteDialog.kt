/*
 * Shows a fixed "data restored" message whose OK button runs a caller-supplied callback. It is
 * opened through the companion show function, which attaches the callback and blocks dismissal.
 */
package com.torlaria.gymup.feature.backup.cloud.presentation

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torlaria.gymup.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class RestoreCompleteDialog : DialogFragment() {
    private var callback: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.prefBackup_restoreData_title)
            setMessage(R.string.prefBackup_dataIsRestored_msg)
            setPositiveButton(R.string.action_ok) { _, _ ->
                callback?.invoke()
            }
        }
        return dialog.create()
    }

    companion object {
        private const val TAG = "RestoreCompleteDialogFragment"

        fun show(fm: FragmentManager, callback: (() -> Unit)?) {
            RestoreCompleteDialog().apply {
                this.callback = callback
                // Back presses and outside taps are blocked, so the only way to close the dialog
                // is the OK button, which runs the callback.
                isCancelable = false
            }.show(fm, TAG)
        }
    }
}
