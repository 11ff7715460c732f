/*
 * Builds the navigation actions that lead away from the posts screen, one to a program info screen
 * and one to an exercise screen. Each private data class pairs a fixed action id with its
 * arguments, and the companion factory functions return them typed only as NavDirections, so
 * callers cannot reach the concrete classes. The private constructor means the outer class is
 * never instantiated.
 */
package com.torlaria.gymup.post.presentation

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class PostsFragmentDirections private constructor() {
    private data class ActionPostsFragmentToThProgramInfoFragment(
        val thProgramId: Long,
        val hideAddButton: Boolean,
    ) : NavDirections {
        override val actionId: Int = R.id.action_postsFragment_to_thProgramInfoFragment

        /**
         * The getter builds a new Bundle on every read, so changes to one returned Bundle do not
         * carry over to the next read.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("thProgramId", this.thProgramId)
                result.putBoolean("hideAddButton", this.hideAddButton)
                return result
            }
    }

    private data class ActionPostsFragmentToThExerciseFragment(
        val thExerciseId: Long,
        val selectionMode: Boolean,
        val nameForAdding: String? = null,
        val isFromQuickView: Boolean = false,
    ) : NavDirections {
        override val actionId: Int = R.id.action_postsFragment_to_thExerciseFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("thExerciseId", this.thExerciseId)
                result.putBoolean("selectionMode", this.selectionMode)
                // putString accepts null, so a null nameForAdding is still stored under its key.
                result.putString("nameForAdding", this.nameForAdding)
                result.putBoolean("isFromQuickView", this.isFromQuickView)
                return result
            }
    }

    companion object {
        fun actionPostsFragmentToThProgramInfoFragment(thProgramId: Long, hideAddButton: Boolean):
                NavDirections = ActionPostsFragmentToThProgramInfoFragment(thProgramId,
            hideAddButton)

        /**
         * These defaults match the data class defaults, so omitting them yields null and false.
         */
        fun actionPostsFragmentToThExerciseFragment(
            thExerciseId: Long,
            selectionMode: Boolean,
            nameForAdding: String? = null,
            isFromQuickView: Boolean = false,
        ):
                NavDirections = ActionPostsFragmentToThExerciseFragment(thExerciseId,
            selectionMode, nameForAdding, isFromQuickView)
    }
}
