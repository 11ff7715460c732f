/*
 * Builds the argument-free navigation action from the photo sync screen to the profile screen; the
 * class cannot be instantiated.
 */
package com.torlaria.gymup.backup.presentation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class SyncPhotosFragmentDirections private constructor() {
  companion object {
    fun actionSyncPhotosFragmentToProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_syncPhotosFragment_to_profileFragment)
  }
}
