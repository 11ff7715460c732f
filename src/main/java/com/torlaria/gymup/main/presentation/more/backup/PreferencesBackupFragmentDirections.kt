/*
 * Supplies NavDirections for the four navigation actions that leave the backup settings screen.
 * Each one wraps a single action id in an ActionOnlyNavDirections, which carries no arguments. The
 * private constructor leaves the companion functions as the only way to get these directions.
 */
package com.torlaria.gymup.main.presentation.more.backup

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class PreferencesBackupFragmentDirections private constructor() {
    companion object {
        /**
         * Each call returns a new object, and the action id alone selects the destination in the
         * navigation graph.
         */
        fun actionPreferencesBackupFragmentToLocalBackupFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_preferencesBackupFragment_to_localBackupFragment)

        fun actionPreferencesBackupFragmentToDriveBackupFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_preferencesBackupFragment_to_driveBackupFragment)

        fun actionPreferencesBackupFragmentToProfileFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_preferencesBackupFragment_to_profileFragment)

        fun actionPreferencesBackupFragmentToSyncPhotosFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_preferencesBackupFragment_to_syncPhotosFragment)
    }
}
