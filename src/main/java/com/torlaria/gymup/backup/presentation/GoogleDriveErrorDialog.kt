/*
 * Shows an alert about a Google Drive error whose reconnect button logs the user out through the
 * injected profile repository, then runs an optional callback. show sets the callback as a plain
 * field, not as fragment arguments, so a dialog that the system recreates holds no callback.
 */
package com.torlaria.gymup.backup.presentation

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.torlaria.gymup.R
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Shows dialog about Google Drive error.
 */
class GoogleDriveErrorDialog : DialogFragment() {

    internal var callback: (() -> Unit)? = null

    private val profileRepo: ProfileRepo by inject()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dlgBuilder = MaterialAlertDialogBuilder(requireContext())
        dlgBuilder.setIcon(R.drawable.ic_warning_contrast_24dp)
        dlgBuilder.setTitle(R.string.error_error2)
        dlgBuilder.setMessage(R.string.main_googleDriveError_msg)
        dlgBuilder.setPositiveButton(R.string.action_reconnect) { _, _ ->
            lifecycleScope.launch {
                profileRepo.logout()
                callback?.invoke()
            }
        }
        return dlgBuilder.create()
    }

    companion object {
        private const val TAG = "GoogleDriveErrorDialogFragment"

        fun show(fm: FragmentManager, callback: (() -> Unit)?) {
            val dialogFragment = GoogleDriveErrorDialog().apply { this.callback = callback }
            dialogFragment.show(fm, TAG)
        }
    }
}
