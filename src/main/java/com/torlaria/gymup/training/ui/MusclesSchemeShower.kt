/*
 * Puts the muscle-scheme bitmap on screen and makes it visible, then starts the local and Google
 * Drive backups when the fragment flags them.
 */
package com.torlaria.gymup.training.ui

import android.graphics.Bitmap
import android.view.View

internal fun showMusclesScheme(
    fragment: WorkoutResultsFragment,
    bitmap: Bitmap
) {
    fragment.binding.ivMusclesScheme.setImageBitmap(bitmap)
    fragment.binding.ivMusclesScheme.visibility = View.VISIBLE

    if (fragment.needBackupToSd) {
        fragment.doLocalBackup()
    }

    if (fragment.needBackupToGoogleDrive) {
        fragment.backupToGoogleDrive(false)
    }
}
