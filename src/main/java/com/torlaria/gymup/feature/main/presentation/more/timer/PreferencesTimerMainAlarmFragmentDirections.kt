/*
 * Provides the single navigation action from the main-alarm timer preferences screen to the
 * profile screen, as NavDirections that carry only the action id.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.torlaria.gymup.R

class PreferencesTimerMainAlarmFragmentDirections private constructor() {
    companion object {
        fun actionPreferencesTimerMainAlarmFragmentToProfileFragment(): NavDirections {
          return ActionOnlyNavDirections(R.id.action_preferencesTimerMainAlarmFragment_to_profileFragment)
        }
    }
}
