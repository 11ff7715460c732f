/*
 * Exposes the one argument-free navigation action from the export preferences screen to the
 * profile screen; only the companion function can be used.
 */
package com.torlaria.gymup.feature.main.presentation.more.export

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

public class PreferencesExportFragmentDirections private constructor() {
  public companion object {
    public fun actionPreferencesExportFragmentToProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_preferencesExportFragment_to_profileFragment)
  }
}
