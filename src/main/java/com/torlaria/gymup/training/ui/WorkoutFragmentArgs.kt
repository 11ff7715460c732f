/*
 * Carries the workout screen's navigation arguments and converts them to and from a Bundle or a
 * SavedStateHandle under the keys "workoutId" and "actionOnStart". Both readers require workoutId
 * and use -1 when actionOnStart is missing, matching the constructor default, so writing either
 * form and reading it back gives equal args.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WorkoutFragmentArgs(
    val workoutId: Long,
    val actionOnStart: Int = -1
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putInt("actionOnStart", this.actionOnStart)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["workoutId"] = (this.workoutId)
        result["actionOnStart"] = (this.actionOnStart)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WorkoutFragmentArgs {
            var workoutId: Long
            val tmpActionOnStart: Int
            // The class loader is set before any read so that unparcelling the bundle uses this
            // class's loader.
            bundle.classLoader = WorkoutFragmentArgs::class.java.classLoader
            // This check comes first because getLong returns 0 for a missing key, which would
            // otherwise pass silently as workout id 0.
            require(bundle.containsKey("workoutId")) { "Required argument \"workoutId\" is missing and does not have an android:defaultValue" }
            workoutId = bundle.getLong("workoutId")
            if (bundle.containsKey("actionOnStart")) {
                tmpActionOnStart = bundle.getInt("actionOnStart")
            } else {
                tmpActionOnStart = -1
            }

            return WorkoutFragmentArgs(workoutId, tmpActionOnStart)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WorkoutFragmentArgs {
            var workoutId: Long
            val tmpActionOnStart: Int
            require(savedStateHandle.contains("workoutId")) { "Required argument \"workoutId\" is missing and does not have an android:defaultValue" }
            val storedWorkoutId = (savedStateHandle.get<Long?>("workoutId"))
            // The key can exist with a null value. For example, a handle holding workoutId = null
            // fails here with IllegalArgumentException instead of unboxing null.
            require(storedWorkoutId != null) { "Argument \"workoutId\" of type long does not support null values" }
            workoutId = storedWorkoutId
            if (savedStateHandle.contains("actionOnStart")) {
                val storedActionOnStart = (savedStateHandle.get<Int?>("actionOnStart"))
                require(storedActionOnStart != null) { "Argument \"actionOnStart\" of type integer does not support null values" }
                tmpActionOnStart = storedActionOnStart
            } else {
                tmpActionOnStart = -1
            }

            return WorkoutFragmentArgs(workoutId, tmpActionOnStart)
        }
    }
}
