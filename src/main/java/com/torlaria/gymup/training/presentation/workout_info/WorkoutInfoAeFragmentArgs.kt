/*
 * Holds the four Long navigation arguments of the workout add/edit screen and converts them to and
 * from a Bundle or a SavedStateHandle. Both directions use the same four keys, so an object
 * written by toBundle or toSavedStateHandle is read back equal by the matching factory. The
 * factories require every key and throw IllegalArgumentException naming the first missing one,
 * checked in the order workoutId, workoutIdCloned, dayId, startDate.
 */
package com.torlaria.gymup.training.presentation.workout_info

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Every field is non-null and has no default, so the caller must supply all four.
 */
data class WorkoutInfoAeFragmentArgs(
    val workoutId: Long,
    val workoutIdCloned: Long,
    val dayId: Long,
    val startDate: Long,
) : NavArgs {
    /**
     * Writes each field as a primitive long; for example WorkoutInfoAeFragmentArgs(5, 0, 3, 0)
     * yields a bundle whose four keys hold 5, 0, 3 and 0.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putLong("workoutIdCloned", this.workoutIdCloned)
        result.putLong("dayId", this.dayId)
        result.putLong("startDate", this.startDate)
        return result
    }

    /**
     * Stores boxed Longs under the same keys that fromSavedStateHandle looks up.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["workoutId"] = this.workoutId
        result["workoutIdCloned"] = this.workoutIdCloned
        result["dayId"] = this.dayId
        result["startDate"] = this.startDate
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WorkoutInfoAeFragmentArgs {
            // Points the bundle at this class's loader before the first key lookup unparcels its
            // contents.
            bundle.setClassLoader(WorkoutInfoAeFragmentArgs::class.java.classLoader)
            val workoutId : Long
            // Presence is checked first because getLong returns 0 for a missing key, which could
            // not be told apart from a stored 0; the same pattern repeats for each key.
            if (bundle.containsKey("workoutId")) {
                workoutId = bundle.getLong("workoutId")
            } else {
                throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
            }
            val workoutIdCloned : Long
            if (bundle.containsKey("workoutIdCloned")) {
                workoutIdCloned = bundle.getLong("workoutIdCloned")
            } else {
                throw IllegalArgumentException("Required argument \"workoutIdCloned\" is missing and does not have an android:defaultValue")
            }
            val dayId : Long
            if (bundle.containsKey("dayId")) {
                dayId = bundle.getLong("dayId")
            } else {
                throw IllegalArgumentException("Required argument \"dayId\" is missing and does not have an android:defaultValue")
            }
            val startDate : Long
            if (bundle.containsKey("startDate")) {
                startDate = bundle.getLong("startDate")
            } else {
                throw IllegalArgumentException("Required argument \"startDate\" is missing and does not have an android:defaultValue")
            }
            return WorkoutInfoAeFragmentArgs(workoutId, workoutIdCloned, dayId, startDate)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WorkoutInfoAeFragmentArgs {
            // Typed as Long? because the handle may hold the key with a null value, a case
            // rejected below separately from a missing key.
            val workoutId : Long?
            if (savedStateHandle.contains("workoutId")) {
                workoutId = savedStateHandle["workoutId"]
                if (workoutId == null) {
                    throw IllegalArgumentException("Argument \"workoutId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
            }
            val workoutIdCloned : Long?
            if (savedStateHandle.contains("workoutIdCloned")) {
                workoutIdCloned = savedStateHandle["workoutIdCloned"]
                if (workoutIdCloned == null) {
                    throw IllegalArgumentException("Argument \"workoutIdCloned\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"workoutIdCloned\" is missing and does not have an android:defaultValue")
            }
            val dayId : Long?
            if (savedStateHandle.contains("dayId")) {
                dayId = savedStateHandle["dayId"]
                if (dayId == null) {
                    throw IllegalArgumentException("Argument \"dayId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"dayId\" is missing and does not have an android:defaultValue")
            }
            val startDate : Long?
            if (savedStateHandle.contains("startDate")) {
                startDate = savedStateHandle["startDate"]
                if (startDate == null) {
                    throw IllegalArgumentException("Argument \"startDate\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"startDate\" is missing and does not have an android:defaultValue")
            }
            // Each value was null-checked right after its only assignment, so the compiler
            // smart-casts all four to Long here.
            return WorkoutInfoAeFragmentArgs(workoutId, workoutIdCloned, dayId, startDate)
        }
    }
}
