/*
 * Shows a warning dialog about a Google Drive error, with a reconnect button that logs the profile
 * out and then runs a caller-supplied callback. Callers open it through the companion show
 * function, which stores the callback before showing the fragment under a fixed tag.
 */
package com.torlaria.gymup.feature.backup.cloud.presentation

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class GoogleDriveErrorDialog : DialogFragment() {
    /**
     * The callback lives only in this field and is not saved in the Bundle, so a dialog recreated
     * by the system has a null callback.
     */
    private var callback: (() -> Unit)? = null

    private val profileManager: ProfileManager by inject()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = MaterialAlertDialogBuilder(requireContext()).apply {
            setIcon(R.drawable.ic_warning_contrast_24dp)
            setTitle(R.string.error_error2)
            setMessage(R.string.main_googleDriveError_msg)
            setPositiveButton(R.string.action_reconnect) { _, _ ->
                lifecycleScope.launch {
                    profileManager.logout()
                    callback?.invoke()
                }
            }
        }
        return dialog.create()
    }

    companion object {
        private const val TAG = "GoogleDriveErrorDialogFragment"

        fun show(fm: FragmentManager, callback: (() -> Unit)?) {
            GoogleDriveErrorDialog().apply {
                this.callback = callback
            }.show(fm, TAG)
        }
    }
}
