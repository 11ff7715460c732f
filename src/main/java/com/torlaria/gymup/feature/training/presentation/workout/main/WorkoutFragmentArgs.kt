/*
 * Holds the two navigation arguments of the workout screen and converts them to and from a Bundle
 * or a SavedStateHandle under the keys "workoutId" and "actionOnStart". Both keys are required.
 * Each from method checks workoutId first, then actionOnStart, and throws IllegalArgumentException
 * naming the first key that is missing. Each to/from pair uses the same key strings, so values
 * written by toBundle read back unchanged through fromBundle.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WorkoutFragmentArgs(val workoutId: Long, val actionOnStart: Int) : NavArgs {

    /**
     * Writes the same keys that fromBundle reads; renaming a key on one side only makes fromBundle
     * throw the missing-argument error.
     */
    fun toBundle(): Bundle {
        val result: Bundle = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putInt("actionOnStart", this.actionOnStart)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result: SavedStateHandle = SavedStateHandle()
        result["workoutId"] = this.workoutId
        result["actionOnStart"] = this.actionOnStart
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WorkoutFragmentArgs {
            var workoutId: Long
            var actionOnStart: Int
            // The loader is set before containsKey, which is the first access and may unparcel the
            // bundle.
            bundle.classLoader = WorkoutFragmentArgs::class.java.classLoader
            // Example: a bundle with workoutId 42 and actionOnStart 1 yields
            // WorkoutFragmentArgs(42, 1), while one holding only workoutId reaches the
            // actionOnStart error below.
            if (bundle.containsKey("workoutId")) {
                workoutId = bundle.getLong("workoutId")
                if (bundle.containsKey("actionOnStart")) {
                    actionOnStart = bundle.getInt("actionOnStart")
                    return WorkoutFragmentArgs(workoutId, actionOnStart)
                }
                throw IllegalArgumentException("Required argument \"actionOnStart\" is missing and does not have an android:defaultValue")
            }
            throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WorkoutFragmentArgs {
            var workoutId: Long
            var actionOnStart: Int
            // contains is true even for a key mapped to null, so the null check after get gives a
            // separate error from the missing-key case.
            if (savedStateHandle.contains("workoutId")) {
                workoutId = savedStateHandle.get<Long>("workoutId")
                    ?: throw IllegalArgumentException("Argument \"workoutId\" of type long does not support null values")
                if (savedStateHandle.contains("actionOnStart")) {
                    actionOnStart =
                        savedStateHandle.get<Int>("actionOnStart") ?: throw IllegalArgumentException("Argument \"actionOnStart\" of type integer does not support null values")
                    return WorkoutFragmentArgs(workoutId, actionOnStart)
                }
                throw IllegalArgumentException("Required argument \"actionOnStart\" is missing and does not have an android:defaultValue")
            }
            throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
        }
    }
}
