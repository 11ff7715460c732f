/*
 * Builds the navigation actions that leave this screen: one to a single-item screen with four
 * arguments, and one to a filter screen with no arguments. The constructor is private, so callers
 * use only the companion factories.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ThExercisesFragmentDirections private constructor() {
    companion object {
        /**
         * Only the id and the selection flag are required; nameForAdding defaults to null and
         * isFromQuickView defaults to false.
         */
        fun actionThExercisesFragmentToThExerciseFragment(
            thExerciseId: Long,
            selectionMode: Boolean,
            nameForAdding: String? = null,
            isFromQuickView: Boolean = false
        ): NavDirections = ActionThExercisesFragmentToThExerciseFragment(
            thExerciseId,
            selectionMode,
            nameForAdding,
            isFromQuickView
        )

        fun actionThExercisesFragmentToThExercisesFilterFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_thExercisesFragment_to_thExercisesFilterFragment)
    }

    private data class ActionThExercisesFragmentToThExerciseFragment(
        val thExerciseId: Long,
        val selectionMode: Boolean,
        val nameForAdding: String? = null,
        val isFromQuickView: Boolean = false
    ) : NavDirections {
        override val actionId: Int
                get() = R.id.action_thExercisesFragment_to_thExerciseFragment

        /**
         * A new Bundle is built on every read. Its key strings must match what the destination
         * reads. A null nameForAdding is still written, so that key is present with a null value.
         */
        override val arguments: Bundle
                get() {
                    val result = Bundle()
                    result.putLong("thExerciseId", this.thExerciseId)
                    result.putBoolean("selectionMode", this.selectionMode)
                    result.putString("nameForAdding", this.nameForAdding)
                    result.putBoolean("isFromQuickView", this.isFromQuickView)
                    return result
                }
    }
}
