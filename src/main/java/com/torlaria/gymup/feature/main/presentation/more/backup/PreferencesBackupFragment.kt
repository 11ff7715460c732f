/*
 * Builds the backup settings screen from the pref_backup XML resource and links three of its
 * preference keys to navigation actions. onCreatePreferences loads the resource before
 * setListeners runs, because the listeners are attached by key to preferences that come from that
 * resource. Each listener builds a NavDirections object from PreferencesBackupFragmentDirections
 * and passes it to navigateSafe on this fragment's NavController.
 */
package com.torlaria.gymup.feature.main.presentation.more.backup

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.PreferencesBaseFragment
import com.torlaria.gymup.appcore.utils.navigateSafe

class PreferencesBackupFragment : PreferencesBaseFragment() {

    // > Overridden ===================================================================================================

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The rootKey parameter is not passed on here; null is given in its place.
        setPrefFromResSafe(R.xml.pref_backup, null)
        setListeners()
    }

    // > Privates =====================================================================================================

    private fun setListeners() {
        // The three handlers differ only in the action they choose, and each returns true from its
        // lambda after asking for navigation.
        setClickListener("btn_manageLocalBackups") {
            val action = PreferencesBackupFragmentDirections
                .actionPreferencesBackupFragmentToLocalBackupFragment()
            findNavController().navigateSafe(action)
            true
        }
        setClickListener("btn_manageDriveBackups") {
            val action = PreferencesBackupFragmentDirections
                .actionPreferencesBackupFragmentToDriveBackupFragment()
            findNavController().navigateSafe(action)
            true
        }
        setClickListener("btn_syncPhotosWithGoogleDrive") {
            val action = PreferencesBackupFragmentDirections
                .actionPreferencesBackupFragmentToSyncPhotosFragment()
            findNavController().navigateSafe(action)
            true
        }
    }
}
