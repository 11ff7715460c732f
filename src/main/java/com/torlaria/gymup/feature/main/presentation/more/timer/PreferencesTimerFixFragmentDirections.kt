/*
 * Offers one argument-free navigation action from this preference screen to the profile screen;
 * the private constructor leaves only the companion factory usable.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.torlaria.gymup.R

class PreferencesTimerFixFragmentDirections private constructor() {
  companion object {
    public fun actionPreferencesTimerFixFragmentToProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_preferencesTimerFixFragment_to_profileFragment)
  }
}
