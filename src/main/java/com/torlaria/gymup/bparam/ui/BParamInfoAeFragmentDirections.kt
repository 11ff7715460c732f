/*
 * Builds the three navigation actions that lead away from this screen, each pairing an action
 * resource ID with the arguments its destination expects. Callers reach them only through the
 * companion factories, which return the plain NavDirections interface and keep the concrete
 * classes private.
 */
package com.torlaria.gymup.bparam.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor means this class is never instantiated, so its companion methods are the
 * only way in.
 */
class BParamInfoAeFragmentDirections private constructor() {
    private data class ActionBParamInfoAeFragmentToThBParamsFragment(
        val selectionMode: Boolean,
    ) : NavDirections {
        override val actionId: Int = R.id.action_bParamInfoAeFragment_to_thBParamsFragment

        /**
         * A new Bundle is built each time this property is read, so changing one returned Bundle
         * does not affect the values in the next one.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("selectionMode", this.selectionMode)
                return result
            }
    }

    private data class ActionBParamInfoAeFragmentToThBParamHistoryFragment(
        val thBParamId: Long,
    ) : NavDirections {
        override val actionId: Int = R.id.action_bParamInfoAeFragment_to_thBParamHistoryFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("thBParamId", this.thBParamId)
                return result
            }
    }

    /**
     * originalComment may be null, and putString then stores null under that key. When the caller
     * leaves out thExerciseId, it is sent as -1.
     */
    private data class ActionBParamInfoAeFragmentToCommentFragment(
        val originalComment: String?,
        val type: Int,
        val thExerciseId: Long = -1L,
    ) : NavDirections {
        override val actionId: Int = R.id.action_bParamInfoAeFragment_to_commentFragment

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
        fun actionBParamInfoAeFragmentToThBParamsFragment(selectionMode: Boolean): NavDirections =
                ActionBParamInfoAeFragmentToThBParamsFragment(selectionMode)

        fun actionBParamInfoAeFragmentToThBParamHistoryFragment(thBParamId: Long): NavDirections =
                ActionBParamInfoAeFragmentToThBParamHistoryFragment(thBParamId)

        /**
         * The -1L default here matches the data class default, so calling this with two arguments
         * passes thExerciseId as -1.
         */
        fun actionBParamInfoAeFragmentToCommentFragment(
            originalComment: String?,
            type: Int,
            thExerciseId: Long = -1L,
        ): NavDirections = ActionBParamInfoAeFragmentToCommentFragment(originalComment, type,
            thExerciseId)
    }
}
