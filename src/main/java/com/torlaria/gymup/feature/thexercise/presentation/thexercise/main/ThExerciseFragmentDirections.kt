/*
 * Builds NavDirections objects for the navigation actions that leave the ThExercise screen. Each
 * companion factory wraps its parameters in a private data class. That class's actionId names a
 * navigation-graph action, and its arguments getter packs the parameters into a Bundle under fixed
 * string keys. Callers only see the NavDirections interface, so a NavController gets the action id
 * and bundle without the concrete type. No state is shared: each object holds only its own
 * immutable constructor values.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import android.`annotation`.SuppressLint
import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor leaves the companion factories as the only way to obtain directions.
 */
class ThExerciseFragmentDirections private constructor() {
    /**
     * Leads back to the same fragment type with another thExerciseId. The defaults here repeat the
     * factory's defaults, so both must be changed together.
     */
    private data class ActionThExerciseFragmentToThExerciseFragment(
        val thExerciseId: Long,
        val selectionMode: Boolean,
        val nameForAdding: String? = null,
        val isFromQuickView: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_thExerciseFragment_to_thExerciseFragment

        /**
         * A new Bundle is built on every read of arguments, so changing one returned Bundle does
         * not affect later reads. The suppression only silences lint's API-level check on this
         * getter.
         */
        override val arguments: Bundle
            @SuppressLint("NewApi")
            get() {
                val result = Bundle()
                // These key strings must match the argument names the destination reads; a renamed
                // key there would leave it without this value.
                result.putLong("thExerciseId", this.thExerciseId)
                result.putBoolean("selectionMode", this.selectionMode)
                // A null name is still stored under the key as a null value, so the key is present
                // either way.
                result.putString("nameForAdding", this.nameForAdding)
                result.putBoolean("isFromQuickView", this.isFromQuickView)
                return result
            }
    }

    private data class ActionThExerciseFragmentToPostsFragment(
        val entityType: Int,
        val entityId: Long,
        val clickedPostId: Long,
        val showInfoButton: Boolean,
        val lockedEntity: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.action_thExerciseFragment_to_postsFragment

        override val arguments: Bundle
            @SuppressLint("NewApi")
            get() {
                val result = Bundle()
                // entityType is passed through as a raw Int; the values it may take are defined
                // outside this class.
                result.putInt("entityType", this.entityType)
                result.putLong("entityId", this.entityId)
                result.putLong("clickedPostId", this.clickedPostId)
                result.putBoolean("showInfoButton", this.showInfoButton)
                result.putBoolean("lockedEntity", this.lockedEntity)
                return result
            }
    }

    /**
     * For example, (7L, null) yields a bundle with thExerciseId 7 and landmark present but null.
     */
    private data class ActionThExerciseFragmentToWExerciseResultsFragment(
        val thExerciseId: Long,
        val landmark: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.action_thExerciseFragment_to_WExerciseResultsFragment

        override val arguments: Bundle
            @SuppressLint("NewApi")
            get() {
                val result = Bundle()
                result.putLong("thExerciseId", this.thExerciseId)
                result.putString("landmark", this.landmark)
                return result
            }
    }

    /**
     * Because the class holds an Array, the generated equals and hashCode compare guids by
     * reference rather than by contents.
     */
    private data class ActionThExerciseFragmentToThExerciseImageFragment(
        val thExerciseId: Long,
        val guids: Array<String>?,
        val type: Int,
        val num: Int
    ) : NavDirections {
        override val actionId: Int = R.id.action_thExerciseFragment_to_thExerciseImageFragment

        override val arguments: Bundle
            @SuppressLint("NewApi")
            get() {
                val result = Bundle()
                result.putLong("thExerciseId", this.thExerciseId)
                // A null guids array is stored as a null entry, the same way the nullable strings
                // are.
                result.putStringArray("guids", this.guids)
                result.putInt("type", this.type)
                result.putInt("num", this.num)
                return result
            }
    }

    /**
     * Carries only the target dayId; for example, 5L produces a bundle holding just "dayId" = 5.
     */
    private data class ActionThExerciseFragmentToDayFragment(
        val dayId: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_thExerciseFragment_to_dayFragment

        override val arguments: Bundle
            @SuppressLint("NewApi")
            get() {
                val result = Bundle()
                result.putLong("dayId", this.dayId)
                return result
            }
    }

    /**
     * actionOnStart is forwarded unchanged as an Int for the workout screen to interpret.
     */
    private data class ActionThExerciseFragmentToWorkoutFragment(
        val workoutId: Long,
        val actionOnStart: Int
    ) : NavDirections {
        override val actionId: Int = R.id.action_thExerciseFragment_to_workoutFragment

        override val arguments: Bundle
            @SuppressLint("NewApi")
            get() {
                val result = Bundle()
                result.putLong("workoutId", this.workoutId)
                result.putInt("actionOnStart", this.actionOnStart)
                return result
            }
    }

    companion object {
        /**
         * Each factory has a declared return type of NavDirections, so the private data class
         * never leaks to callers.
         */
        fun actionThExerciseFragmentToThExerciseFragment(
            thExerciseId: Long,
            selectionMode: Boolean,
            nameForAdding: String? = null,
            isFromQuickView: Boolean = false
        ): NavDirections = ActionThExerciseFragmentToThExerciseFragment(
            thExerciseId,
            selectionMode,
            nameForAdding,
            isFromQuickView
        )

        fun actionThExerciseFragmentToPostsFragment(
            entityType: Int,
            entityId: Long,
            clickedPostId: Long,
            showInfoButton: Boolean,
            lockedEntity: Boolean
        ): NavDirections = ActionThExerciseFragmentToPostsFragment(
            entityType,
            entityId,
            clickedPostId,
            showInfoButton,
            lockedEntity
        )

        /**
         * Omitting landmark passes null, which the arguments getter still writes under its key.
         */
        fun actionThExerciseFragmentToWExerciseResultsFragment(thExerciseId: Long,
                landmark: String? = null): NavDirections =
                ActionThExerciseFragmentToWExerciseResultsFragment(thExerciseId, landmark)

        /**
         * guids has no default, so callers must pass null explicitly when there are no images.
         */
        fun actionThExerciseFragmentToThExerciseImageFragment(
            thExerciseId: Long,
            guids: Array<String>?,
            type: Int,
            num: Int
        ): NavDirections = ActionThExerciseFragmentToThExerciseImageFragment(thExerciseId, guids, type, num)

        fun actionThExerciseFragmentToDayFragment(dayId: Long): NavDirections =
                ActionThExerciseFragmentToDayFragment(dayId)

        /**
         * The arguments follow the data class constructor's order, which the arguments getter then
         * writes into the Bundle.
         */
        fun actionThExerciseFragmentToWorkoutFragment(workoutId: Long, actionOnStart: Int):
                NavDirections = ActionThExerciseFragmentToWorkoutFragment(workoutId, actionOnStart)
    }
}
