/*
 * Converts two navigation arguments, a destination id and a selection-mode flag, between a typed
 * value and either a Bundle or a SavedStateHandle. toBundle and toSavedStateHandle write both
 * values under the same key strings that fromBundle and fromSavedStateHandle read back, so those
 * keys must stay identical in all four methods. A key that is absent on reading falls back to the
 * constructor defaults: -1 for the id and false for the flag.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThExercisesFragmentArgs(
    val destThExerciseId: Long = -1L,
    val selectionMode: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        return Bundle().apply {
            putLong("destThExerciseId", this@ThExercisesFragmentArgs.destThExerciseId)
            putBoolean("selectionMode", this@ThExercisesFragmentArgs.selectionMode)
        }
    }

    fun toSavedStateHandle(): SavedStateHandle {
        return SavedStateHandle().apply {
            set("destThExerciseId", this@ThExercisesFragmentArgs.destThExerciseId)
            set("selectionMode", this@ThExercisesFragmentArgs.selectionMode)
        }
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ThExercisesFragmentArgs {
            // Sets this class's loader on the bundle before any value is read from it.
            bundle.classLoader = ThExercisesFragmentArgs::class.java.classLoader
            val __destThExerciseId : Long
            // The containsKey check is what makes the default -1 apply: getLong alone returns 0
            // for a missing key, so an absent id would otherwise read as 0.
            if (bundle.containsKey("destThExerciseId")) {
                __destThExerciseId = bundle.getLong("destThExerciseId")
            } else {
                __destThExerciseId = -1L
            }
            val __selectionMode : Boolean
            if (bundle.containsKey("selectionMode")) {
                __selectionMode = bundle.getBoolean("selectionMode")
            } else {
                __selectionMode = false
            }
            return ThExercisesFragmentArgs(__destThExerciseId, __selectionMode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThExercisesFragmentArgs {
            val __destThExerciseId : Long?
            if (savedStateHandle.contains("destThExerciseId")) {
                __destThExerciseId = savedStateHandle["destThExerciseId"]
                // A key that is present but holds null throws, unlike an absent key, which takes
                // the default; both fields are primitives with no null form.
                if (__destThExerciseId == null) {
                    throw IllegalArgumentException("Argument \"destThExerciseId\" of type long does not support null values")
                }
            } else {
                __destThExerciseId = -1L
            }
            val __selectionMode : Boolean?
            if (savedStateHandle.contains("selectionMode")) {
                __selectionMode = savedStateHandle["selectionMode"]
                if (__selectionMode == null) {
                    throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
                }
            } else {
                __selectionMode = false
            }
            return ThExercisesFragmentArgs(__destThExerciseId, __selectionMode)
        }
    }
}
