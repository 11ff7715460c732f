/*
 * Carries the workout screen's two navigation arguments, a workout id and a start action code, and
 * converts them to and from a Bundle or a SavedStateHandle. Both directions use the keys
 * "workoutId" and "actionOnStart", so a value written by toBundle reads back through fromBundle,
 * and the same holds for the handle pair. Reading requires both keys, and neither has a default.
 */
package com.torlaria.gymup.training.presentation.workout

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WorkoutFragmentArgs(
    val workoutId: Long,
    val actionOnStart: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putLong("workoutId", this.workoutId)
        __result.putInt("actionOnStart", this.actionOnStart)
        return __result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val __result = SavedStateHandle()
        __result["workoutId"] = this.workoutId
        __result["actionOnStart"] = this.actionOnStart
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WorkoutFragmentArgs {
            // Sets the bundle's class loader before any read, so that unparcelling uses this
            // class's loader.
            bundle.classLoader = WorkoutFragmentArgs::class.java.classLoader
            val __workoutId : Long
            // The explicit check matters because getLong returns 0 for an absent key, which could
            // not be told apart from a real id of 0.
            if (bundle.containsKey("workoutId")) {
                __workoutId = bundle.getLong("workoutId")
            } else {
                throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
            }
            val __actionOnStart : Int
            // The same presence check applies here, since getInt would otherwise yield 0.
            if (bundle.containsKey("actionOnStart")) {
                __actionOnStart = bundle.getInt("actionOnStart")
            } else {
                throw IllegalArgumentException("Required argument \"actionOnStart\" is missing and does not have an android:defaultValue")
            }
            return WorkoutFragmentArgs(__workoutId, __actionOnStart)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WorkoutFragmentArgs {
            val __workoutId : Long?
            if (savedStateHandle.contains("workoutId")) {
                __workoutId = savedStateHandle["workoutId"]
                // A key that is present but holds null is rejected, because the primitive field
                // cannot hold null.
                if (__workoutId == null) {
                    throw IllegalArgumentException("Argument \"workoutId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
            }
            val __actionOnStart : Int?
            if (savedStateHandle.contains("actionOnStart")) {
                __actionOnStart = savedStateHandle["actionOnStart"]
                if (__actionOnStart == null) {
                    throw IllegalArgumentException("Argument \"actionOnStart\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"actionOnStart\" is missing and does not have an android:defaultValue")
            }
            // At this point both locals have been smart-cast to non-null.
            return WorkoutFragmentArgs(__workoutId, __actionOnStart)
        }
    }
}
