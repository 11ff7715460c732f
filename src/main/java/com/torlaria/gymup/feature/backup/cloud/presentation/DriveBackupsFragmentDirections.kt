/*
 * Gives the navigation action from the Drive backups screen to the profile screen; the private
 * constructor leaves the companion factory as the only entry point.
 */
package com.torlaria.gymup.feature.backup.cloud.presentation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class DriveBackupsFragmentDirections private constructor() {
    companion object {
        fun actionDriveBackupFragmentToProfileFragment(
        ): NavDirections = ActionOnlyNavDirections(R.id.action_driveBackupFragment_to_profileFragment)
    }
}
