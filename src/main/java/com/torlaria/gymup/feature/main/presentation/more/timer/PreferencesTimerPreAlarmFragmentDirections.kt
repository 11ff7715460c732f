/*
 * Exposes the one navigation action defined from this preference screen, to the profile
 * destination, as NavDirections carrying no arguments.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class PreferencesTimerPreAlarmFragmentDirections private constructor() {
    companion object {
        fun actionPreferencesTimerPreAlarmFragmentToProfileFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_preferencesTimerPreAlarmFragment_to_profileFragment)
    }
}
