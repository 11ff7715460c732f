/*
 * Describes the navigation from the set screen to the comment screen. The factory returns a
 * NavDirections with the set-to-comment action id and an arguments bundle carrying the original
 * comment, a type code and an exercise id.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class SetFragmentDirections private constructor() {
    private data class ActionSetFragmentToCommentFragment(
        val originalComment: String?,
        val type: Int,
        val thExerciseId: Long = -1L
    ) : NavDirections {
        override val actionId: Int
            get() = R.id.action_setFragment_to_commentFragment

        @Suppress("DEPRECATION")
        override val arguments: Bundle
            get() {
                val __result = Bundle()
                __result.putString("originalComment", this.originalComment)
                __result.putInt("type", this.type)
                __result.putLong("thExerciseId", this.thExerciseId)
                return __result
            }
    }

    companion object {
        /**
         * When callers omit thExerciseId it defaults to -1L, and that -1 is still written into the
         * bundle rather than left out.
         */
        fun actionSetFragmentToCommentFragment(
            originalComment: String?, type: Int,
            thExerciseId: Long = -1L
        ): NavDirections =
            ActionSetFragmentToCommentFragment(originalComment, type, thExerciseId)
    }
}
