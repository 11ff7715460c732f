/*
 * Carries the two navigation arguments of the workout results screen and converts them to and from
 * a Bundle or a SavedStateHandle. Every direction uses the same string keys, "workoutId" and
 * "justFinished", so renaming a key means changing it in all four methods at once. Both readers
 * treat each argument as required and throw IllegalArgumentException when a key is absent. The
 * handle reader also rejects a key that is present but stores null.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class WorkoutResultsFragmentArgs(
    public val workoutId: Long,
    public val justFinished: Boolean,
) : NavArgs {
    public fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putBoolean("justFinished", this.justFinished)
        return result
    }

    public fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("workoutId", this.workoutId)
        result.set("justFinished", this.justFinished)
        return result
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): WorkoutResultsFragmentArgs {
            // Sets the loader that the bundle uses when it unpacks its stored values.
            bundle.setClassLoader(WorkoutResultsFragmentArgs::class.java.classLoader)
            val workoutId: Long
            // The key is checked first because getLong returns 0 for a missing key, and that
            // result could not be told apart from a real id of 0.
            if (bundle.containsKey("workoutId")) {
                workoutId = bundle.getLong("workoutId")
            } else {
                throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
            }
            val justFinished: Boolean
            if (bundle.containsKey("justFinished")) {
                justFinished = bundle.getBoolean("justFinished")
            } else {
                throw IllegalArgumentException("Required argument \"justFinished\" is missing and does not have an android:defaultValue")
            }
            return WorkoutResultsFragmentArgs(workoutId, justFinished)
        }

        @JvmStatic
        public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WorkoutResultsFragmentArgs {
            val workoutId: Long?
            if (savedStateHandle.contains("workoutId")) {
                // The handle yields a Long?, so a key that is present but holds null passes the
                // contains check and needs this separate test.
                workoutId = savedStateHandle["workoutId"]
                if (workoutId == null) {
                    throw IllegalArgumentException("Argument \"workoutId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
            }
            val justFinished: Boolean?
            if (savedStateHandle.contains("justFinished")) {
                justFinished = savedStateHandle["justFinished"]
                if (justFinished == null) {
                    throw IllegalArgumentException("Argument \"justFinished\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"justFinished\" is missing and does not have an android:defaultValue")
            }
            // To reach this line both values were found and are non-null, so they smart-cast to
            // Long and Boolean for the constructor.
            return WorkoutResultsFragmentArgs(workoutId, justFinished)
        }
    }
}
