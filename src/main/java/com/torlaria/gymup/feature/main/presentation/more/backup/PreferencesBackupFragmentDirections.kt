/*
 * Gives one factory for each navigation action that leaves the backup preferences screen. Each
 * factory returns an ActionOnlyNavDirections that holds only an action id and an empty argument
 * set. The private constructor leaves the companion functions as the only way in.
 */
package com.torlaria.gymup.feature.main.presentation.more.backup

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class PreferencesBackupFragmentDirections private constructor() {
    companion object {
        /**
         * The NavController looks up the destination from this action id in the navigation graph,
         * so no arguments travel with it.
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
