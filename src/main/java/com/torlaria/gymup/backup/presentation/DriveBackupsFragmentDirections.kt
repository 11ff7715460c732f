/*
 * Builds the argument-free navigation action from the Drive backups screen to the profile screen;
 * the class cannot be instantiated.
 */
package com.torlaria.gymup.backup.presentation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class DriveBackupsFragmentDirections private constructor() {
  companion object {
    fun actionDriveBackupFragmentToProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_driveBackupFragment_to_profileFragment)
  }
}
