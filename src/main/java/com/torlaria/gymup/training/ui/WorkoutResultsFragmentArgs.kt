/*
 * Holds the two navigation arguments of the workout results screen and converts them to and from a
 * Bundle and a SavedStateHandle. Both keys, workoutId and justFinished, are required: each
 * from-method throws IllegalArgumentException when a key is absent. Since the to-methods always
 * write both keys, their output read back by the matching from-method gives an equal object.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WorkoutResultsFragmentArgs(
    val workoutId: Long,
    val justFinished: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putBoolean("justFinished", this.justFinished)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("workoutId", this.workoutId)
        result.set("justFinished", this.justFinished)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WorkoutResultsFragmentArgs {
            // The class loader is set before any read, as a Bundle may unparcel its contents on
            // first access.
            bundle.classLoader = WorkoutResultsFragmentArgs::class.java.classLoader
            val __workoutId: Long
            // containsKey is checked first because getLong returns 0 for a missing key, which
            // could not be told apart from a real id of 0.
            if (bundle.containsKey("workoutId")) {
                __workoutId = bundle.getLong("workoutId")
            } else {
                throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
            }
            val __justFinished: Boolean
            // Same check for justFinished, since getBoolean would silently give false for a
            // missing key.
            if (bundle.containsKey("justFinished")) {
                __justFinished = bundle.getBoolean("justFinished")
            } else {
                throw IllegalArgumentException("Required argument \"justFinished\" is missing and does not have an android:defaultValue")
            }
            return WorkoutResultsFragmentArgs(__workoutId, __justFinished)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WorkoutResultsFragmentArgs {
            val __workoutId: Long?
            if (savedStateHandle.contains("workoutId")) {
                // A SavedStateHandle can hold a key with a null value, so presence and non-null
                // are checked separately; for example, set("workoutId", null) passes contains but
                // throws here.
                __workoutId = savedStateHandle["workoutId"]
                if (__workoutId == null) {
                    throw IllegalArgumentException("Argument \"workoutId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
            }
            val __justFinished: Boolean?
            if (savedStateHandle.contains("justFinished")) {
                __justFinished = savedStateHandle["justFinished"]
                if (__justFinished == null) {
                    throw IllegalArgumentException("Argument \"justFinished\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"justFinished\" is missing and does not have an android:defaultValue")
            }
            return WorkoutResultsFragmentArgs(__workoutId, __justFinished)
        }
    }
}
