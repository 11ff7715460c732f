/*
 * Shows the backup settings screen from R.xml.pref_backup and turns three of its entries into
 * navigation. Each click builds an action from PreferencesBackupFragmentDirections and passes it
 * to navigateSafe on this fragment's NavController.
 */
package com.torlaria.gymup.main.presentation.more.backup

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.common.utils.navigateSafe

class PreferencesBackupFragment : PreferencesBaseFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String) {
        // The rootKey argument is not forwarded; null is passed in its place.
        setPrefFromResSafe(R.xml.pref_backup, null)

        // Listeners are attached only after the resource is loaded, because the keys they name
        // come from pref_backup.
        setListeners()
    }

    private fun setListeners() {
        setClickListener("btn_manageLocalBackups") { _: Preference? ->
            val action = PreferencesBackupFragmentDirections.actionPreferencesBackupFragmentToLocalBackupFragment()
            findNavController().navigateSafe(action)
            // Returning true marks the click as handled.
            true
        }
        setClickListener("btn_manageDriveBackups") { _: Preference? ->
            val action = PreferencesBackupFragmentDirections.actionPreferencesBackupFragmentToDriveBackupFragment()
            findNavController().navigateSafe(action)
            true
        }
        setClickListener("btn_syncPhotosWithGoogleDrive") { _: Preference? ->
            val action = PreferencesBackupFragmentDirections.actionPreferencesBackupFragmentToSyncPhotosFragment()
            findNavController().navigateSafe(action)
            true
        }
    }
}
