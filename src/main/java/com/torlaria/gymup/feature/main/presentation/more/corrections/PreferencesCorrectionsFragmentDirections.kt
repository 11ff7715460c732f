/*
 * Supplies the three navigation actions out of the corrections preferences screen, one for each
 * replacement screen, each built as a NavDirections that carries only an action id.
 */
package com.torlaria.gymup.feature.main.presentation.more.corrections

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The constructor is private, so callers use only the companion functions.
 */
class PreferencesCorrectionsFragmentDirections private constructor() {
    companion object {
        fun actionPreferencesCorrectionsFragmentToReplaceThExerciseFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_preferencesCorrectionsFragment_to_replaceThExerciseFragment)
        }

        fun actionPreferencesCorrectionsFragmentToReplaceCommentsFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_preferencesCorrectionsFragment_to_replaceCommentsFragment)
        }

        fun actionPreferencesCorrectionsFragmentToReplaceFormulaFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_preferencesCorrectionsFragment_to_replaceFormulaFragment)
        }
    }
}
