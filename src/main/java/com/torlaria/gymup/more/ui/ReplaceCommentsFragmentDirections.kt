/*
 * Builds the navigation action from the replace-comments screen to the comment picker and packs
 * its arguments into a new Bundle each time arguments is read. The private constructor leaves the
 * companion factory as the only way to get one, and it returns the action as plain NavDirections.
 */
package com.torlaria.gymup.more.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ReplaceCommentsFragmentDirections private constructor() {
    private data class ActionReplaceCommentsFragmentToCommentFragment(
        val originalComment: String?,
        val type: Int,
        val thExerciseId: Long = -1L
    ) : NavDirections {
        override val actionId: Int = R.id.action_replaceCommentsFragment_to_commentFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("originalComment", this.originalComment)
                result.putInt("type", this.type)
                // thExerciseId is always written, as -1 when the caller omits it, so the key is
                // always present.
                result.putLong("thExerciseId", this.thExerciseId)
                return result
            }
    }

    companion object {
        fun actionReplaceCommentsFragmentToCommentFragment(
            originalComment: String?,
            type: Int,
            thExerciseId: Long = -1L
        ): NavDirections =
            ActionReplaceCommentsFragmentToCommentFragment(originalComment, type, thExerciseId)
    }
}
