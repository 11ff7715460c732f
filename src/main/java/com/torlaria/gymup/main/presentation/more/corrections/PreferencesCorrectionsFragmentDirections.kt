/*
 * Builds the three navigation actions that leave the corrections screen. Each is an
 * ActionOnlyNavDirections that holds only a destination action id and no arguments, and the
 * fragment passes it to navigateSafe.
 */
package com.torlaria.gymup.main.presentation.more.corrections

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * With the constructor private, the companion functions are the only way in.
 */
class PreferencesCorrectionsFragmentDirections private constructor() {
    companion object {
        fun actionPreferencesCorrectionsFragmentToReplaceThExerciseFragment():
                NavDirections = ActionOnlyNavDirections(R.id.action_preferencesCorrectionsFragment_to_replaceThExerciseFragment)

        fun actionPreferencesCorrectionsFragmentToReplaceCommentsFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_preferencesCorrectionsFragment_to_replaceCommentsFragment)

        fun actionPreferencesCorrectionsFragmentToReplaceFormulaFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_preferencesCorrectionsFragment_to_replaceFormulaFragment)
    }
}
