/*
 * Builds the navigation step from the comment-replacement screen to the comment screen, putting an
 * optional original comment, a type number and an exercise id into its arguments. The companion
 * function is the only way to create the private data class that holds them.
 */
package com.torlaria.gymup.feature.main.presentation.more.corrections.comments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ReplaceCommentsFragmentDirections private constructor() {
    private data class ActionReplaceCommentsFragmentToCommentFragment(
        val originalComment: String?,
        val type: Int,
        val thExerciseId: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_replaceCommentsFragment_to_commentFragment

        /**
         * Each read builds a new Bundle, and a null originalComment is stored under its key as
         * null.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("originalComment", this.originalComment)
                result.putInt("type", this.type)
                result.putLong("thExerciseId", this.thExerciseId)
                return result
            }
    }

    companion object {
        fun actionReplaceCommentsFragmentToCommentFragment(
            originalComment: String?,
            type: Int,
            thExerciseId: Long
        ): NavDirections {
            return ActionReplaceCommentsFragmentToCommentFragment(originalComment, type, thExerciseId)
        }
    }
}
