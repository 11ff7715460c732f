/*
 * Exposes one navigation action, from the pre-alarm timer preferences screen to the profile
 * screen, as argument-free NavDirections; the private constructor leaves the companion as the only
 * way in.
 */
package com.torlaria.gymup.main.presentation.more.timer

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class PreferencesTimerPreAlarmFragmentDirections private constructor() {
  companion object {
    fun actionPreferencesTimerPreAlarmFragmentToProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_preferencesTimerPreAlarmFragment_to_profileFragment)
  }
}
