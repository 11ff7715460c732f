/*
 * Builds the navigation actions that leave the exercise screen. Each public factory in the
 * companion wraps its arguments in a private data class that implements NavDirections. That class
 * reports a fixed action resource id and packs its fields into a new Bundle under string keys each
 * time getArguments is called. The private outer constructor and private nested classes leave the
 * companion factories as the only way in, and callers see only the NavDirections interface. The
 * keys written here must match what the target screens read, as
 * ThExerciseImageFragmentArgs.fromBundle reads "thExerciseId", "guids", "type" and "num".
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ThExerciseFragmentDirections private constructor() {
    /**
     * Action from the exercise screen to another instance of the same screen; as a data class, two
     * directions built with equal fields compare equal.
     */
    private data class ActionThExerciseFragmentToThExerciseFragment(
        val thExerciseId: Long,
        val selectionMode: Boolean,
        val nameForAdding: String? = null,
        val isFromQuickView: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_thExerciseFragment_to_thExerciseFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putLong("thExerciseId", this.thExerciseId)
            result.putBoolean("selectionMode", this.selectionMode)
            // The key is written even when nameForAdding is null, so a reader that checks
            // containsKey finds it present with a null value.
            result.putString("nameForAdding", this.nameForAdding)
            result.putBoolean("isFromQuickView", this.isFromQuickView)
            return result
        }
    }

    private data class ActionThExerciseFragmentToPostsFragment(
        val entityType: Int,
        val entityId: Long,
        val clickedPostId: Long,
        val showInfoButton: Boolean
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_thExerciseFragment_to_postsFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("entityType", this.entityType)
            result.putLong("entityId", this.entityId)
            result.putLong("clickedPostId", this.clickedPostId)
            result.putBoolean("showInfoButton", this.showInfoButton)
            return result
        }
    }

    /**
     * The landmark key is always written, with null when the caller omits it.
     */
    private data class ActionThExerciseFragmentToWExerciseResultsFragment(
        val thExerciseId: Long,
        val landmark: String? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_thExerciseFragment_to_WExerciseResultsFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putLong("thExerciseId", this.thExerciseId)
            result.putString("landmark", this.landmark)
            return result
        }
    }

    private data class ActionThExerciseFragmentToThExerciseImageFragment(
        val thExerciseId: Long,
        val guids: Array<String>?,
        val type: Int,
        val num: Int
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_thExerciseFragment_to_thExerciseImageFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putLong("thExerciseId", this.thExerciseId)
            // A null guids still creates the key, which ThExerciseImageFragmentArgs.fromBundle
            // requires to be present; it then reads the value back as null instead of throwing.
            result.putStringArray("guids", this.guids)
            result.putInt("type", this.type)
            result.putInt("num", this.num)
            return result
        }
    }

    companion object {
        /**
         * The defaults mirror those on the data class, so calling with only an id and
         * selectionMode yields nameForAdding null and isFromQuickView false in the Bundle.
         */
        fun actionThExerciseFragmentToThExerciseFragment(
            thExerciseId: Long,
            selectionMode: Boolean,
            nameForAdding: String? = null,
            isFromQuickView: Boolean = false
        ): NavDirections = ActionThExerciseFragmentToThExerciseFragment(thExerciseId, selectionMode,
                nameForAdding, isFromQuickView)

        fun actionThExerciseFragmentToPostsFragment(
            entityType: Int,
            entityId: Long,
            clickedPostId: Long,
            showInfoButton: Boolean
        ): NavDirections = ActionThExerciseFragmentToPostsFragment(entityType, entityId,
                clickedPostId, showInfoButton)

        fun actionThExerciseFragmentToWExerciseResultsFragment(
            thExerciseId: Long,
            landmark: String? = null
        ): NavDirections = ActionThExerciseFragmentToWExerciseResultsFragment(thExerciseId, landmark)

        /**
         * The parameters line up one-to-one with ThExerciseImageFragmentArgs, so a call with (5L,
         * null, 1, 0) is read back there as thExerciseId 5, guids null, type 1 and num 0.
         */
        fun actionThExerciseFragmentToThExerciseImageFragment(
            thExerciseId: Long,
            guids: Array<String>?,
            type: Int,
            num: Int
        ): NavDirections = ActionThExerciseFragmentToThExerciseImageFragment(thExerciseId, guids,
                type, num)
    }
}
