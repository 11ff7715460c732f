/*
 * Shows the local backup result on tvSdBackupState, passing state 4 on success and 3 on failure.
 */
package com.torlaria.gymup.training.ui

internal fun updateSdBackupState(
    fragment: WorkoutResultsFragment,
    isSuccess: Boolean
) {
    if (isSuccess) {
        // backup was created successfully
        fragment.setBackupState(fragment.binding.tvSdBackupState, 4)
    } else {
        fragment.setBackupState(fragment.binding.tvSdBackupState, 3)
    }
}
