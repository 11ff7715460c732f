/*
 * Reports a Google Drive backup result to the results fragment: success resets its backup skip
 * count and failure raises it, then each shows a state code on tvDriveBackupState.
 */
package com.torlaria.gymup.training.ui

import com.torlaria.gymup.common.ui.base.ActionInterface
import com.torlaria.gymup.databinding.FragmentWorkoutResultsBinding

internal class DriveBackupCallback(
    private val fragment: WorkoutResultsFragment,
    private val allowErrorDialog: Boolean
) : ActionInterface {
    override fun onSuccess() {
        fragment.resetBackupSkipAmount()
        // The skip count changes even when the fragment is detached; only the view update and the
        // dialog wait for isAdded.
        if (fragment.isAdded) {
            applyBackupState(fragment.binding, 4)
        }
    }

    override fun onError(error: String?) {
        fragment.increaseBackupSkipAmount()
        if (fragment.isAdded) {
            applyBackupState(fragment.binding, 3)
            if (allowErrorDialog) {
                fragment.act.showErrorGoogleDriveDialog()
            }
        }
    }

    private fun applyBackupState(binding: FragmentWorkoutResultsBinding, state: Int) {
        fragment.setBackupState(binding.tvDriveBackupState, state)
    }
}
