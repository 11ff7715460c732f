/*
 * Carries the two navigation arguments of the workout results screen, workoutId and justFinished,
 * and converts them to and from a Bundle or a SavedStateHandle. The writers store both values
 * under the keys "workoutId" and "justFinished", and the readers look up the same keys, so these
 * strings must match in all four methods. Both arguments are required: each reader throws
 * IllegalArgumentException when a key is absent, because no default exists.
 */
package com.torlaria.gymup.training.presentation.workout_results

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WorkoutResultsFragmentArgs(
    val workoutId: Long,
    val justFinished: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val __outBundle = Bundle()
        __outBundle.putLong("workoutId", this.workoutId)
        __outBundle.putBoolean("justFinished", this.justFinished)
        return __outBundle
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val __outSavedStateHandle = SavedStateHandle()
        __outSavedStateHandle["workoutId"] = this.workoutId
        __outSavedStateHandle["justFinished"] = this.justFinished
        return __outSavedStateHandle
    }

    companion object {
        @JvmStatic
        fun fromBundle(__bundle: Bundle): WorkoutResultsFragmentArgs {
            // Setting the class loader before any read lets the bundle unparcel its contents with
            // this app's classes.
            __bundle.classLoader = WorkoutResultsFragmentArgs::class.java.classLoader
            val __Resultworkout_id : Long
            // The key is checked first because getLong returns 0 for an absent key. Without this
            // check, a missing id would pass as a real workout id of 0.
            if (__bundle.containsKey("workoutId")) {
                __Resultworkout_id = __bundle.getLong("workoutId")
            } else {
                throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
            }
            val __Resultjust_finished : Boolean
            // The check is needed for the same reason: getBoolean returns false when the key is
            // absent, which would look like a real "not just finished" value.
            if (__bundle.containsKey("justFinished")) {
                __Resultjust_finished = __bundle.getBoolean("justFinished")
            } else {
                throw IllegalArgumentException("Required argument \"justFinished\" is missing and does not have an android:defaultValue")
            }
            return WorkoutResultsFragmentArgs(__Resultworkout_id, __Resultjust_finished)
        }

        @JvmStatic
        fun fromSavedStateHandle(__savedStateHandle: SavedStateHandle): WorkoutResultsFragmentArgs {
            val __Resultworkout_id : Long?
            if (__savedStateHandle.contains("workoutId")) {
                // A SavedStateHandle can hold an explicit null under a key that is present. So the
                // reader checks presence and non-null separately, and a stored null throws instead
                // of turning into a value.
                __Resultworkout_id = __savedStateHandle["workoutId"]
                if (__Resultworkout_id == null) {
                    throw IllegalArgumentException("Argument \"workoutId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
            }
            val __Resultjust_finished : Boolean?
            if (__savedStateHandle.contains("justFinished")) {
                // As with workoutId, a present key holding null is rejected, so the constructor
                // below always receives a non-null Boolean.
                __Resultjust_finished = __savedStateHandle["justFinished"]
                if (__Resultjust_finished == null) {
                    throw IllegalArgumentException("Argument \"justFinished\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"justFinished\" is missing and does not have an android:defaultValue")
            }
            return WorkoutResultsFragmentArgs(__Resultworkout_id, __Resultjust_finished)
        }
    }
}
