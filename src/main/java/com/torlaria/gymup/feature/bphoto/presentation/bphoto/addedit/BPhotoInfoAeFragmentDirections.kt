/*
 * Builds NavDirections for the two actions that leave BPhotoInfoAeFragment: one goes to
 * ThBPosesFragment with a selectionMode flag, and the other goes to CommentFragment with a comment
 * text, a type and a thExerciseId. Callers get these from the companion. Each private action class
 * pairs a fixed R.id action with a Bundle that is rebuilt on every read of arguments.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphoto.addedit

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS", "RedundantSuppression",
    "LocalVariableName")
/**
 * The private constructor leaves the companion functions as the only entry point.
 */
class BPhotoInfoAeFragmentDirections private constructor() {
    public companion object {
        public fun actionBPhotoInfoAeFragmentToThBPosesFragment(selectionMode: Boolean): NavDirections
                = ActionBPhotoInfoAeFragmentToThBPosesFragment(selectionMode)

        public fun actionBPhotoInfoAeFragmentToCommentFragment(
            originalComment: String?,
            type: Int,
            thExerciseId: Long,
        ): NavDirections = ActionBPhotoInfoAeFragmentToCommentFragment(originalComment, type,
            thExerciseId)
    }

    private data class ActionBPhotoInfoAeFragmentToThBPosesFragment(
        val selectionMode: Boolean,
    ) : NavDirections {
        public override val actionId: Int = R.id.action_bPhotoInfoAeFragment_to_thBPosesFragment

        /**
         * A fresh Bundle is built on each access, so changes made to a returned Bundle do not
         * carry over.
         */
        public override val arguments: Bundle
            @Suppress("CAST_NEVER_SUCCEEDS")
            get() {
                val result = Bundle()
                result.putBoolean("selectionMode", this.selectionMode)
                return result
            }
    }

    private data class ActionBPhotoInfoAeFragmentToCommentFragment(
        val originalComment: String?,
        val type: Int,
        val thExerciseId: Long,
    ) : NavDirections {
        public override val actionId: Int = R.id.action_bPhotoInfoAeFragment_to_commentFragment

        public override val arguments: Bundle
            @Suppress("CAST_NEVER_SUCCEEDS")
            get() {
                val result = Bundle()
                // A null originalComment is still stored, so the key is present with a null value.
                result.putString("originalComment", this.originalComment)
                result.putInt("type", this.type)
                result.putLong("thExerciseId", this.thExerciseId)
                return result
            }
    }
}
