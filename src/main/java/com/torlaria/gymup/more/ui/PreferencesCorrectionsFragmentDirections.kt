/*
 * Supplies the navigation actions that leave the corrections preferences screen, one factory per
 * destination; each wraps a generated action id in ActionOnlyNavDirections, which carries no
 * arguments.
 */
package com.torlaria.gymup.more.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.torlaria.gymup.R

/**
 * The constructor is private, so callers reach these actions only through the companion functions.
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
