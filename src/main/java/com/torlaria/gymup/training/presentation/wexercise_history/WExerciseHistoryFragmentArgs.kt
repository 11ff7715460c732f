/*
 * Holds the navigation arguments of the exercise history screen and converts them to and from a
 * Bundle or a SavedStateHandle under the same four keys. On both read paths thExerciseId, landmark
 * and selectionMode are required, and a missing key throws IllegalArgumentException.
 * inResultScreenMode falls back to false when its key is absent. landmark may hold null, but its
 * key must still be present.
 */
package com.torlaria.gymup.training.presentation.wexercise_history

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class WExerciseHistoryFragmentArgs(
    val thExerciseId: Long,
    val landmark: String?,
    val selectionMode: Boolean,
    val inResultScreenMode: Boolean = false
) : NavArgs {
    /**
     * Writes every field, including a null landmark, so fromBundle finds all required keys
     * present.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putString("landmark", this.landmark)
        result.putBoolean("selectionMode", this.selectionMode)
        result.putBoolean("inResultScreenMode", this.inResultScreenMode)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("thExerciseId", this.thExerciseId)
        result.set("landmark", this.landmark)
        result.set("selectionMode", this.selectionMode)
        result.set("inResultScreenMode", this.inResultScreenMode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WExerciseHistoryFragmentArgs {
            // Sets the class loader the bundle uses to unparcel its contents before any value is
            // read from it.
            bundle.classLoader = WExerciseHistoryFragmentArgs::class.java.classLoader
            val __thExerciseId : Long
            if (bundle.containsKey("thExerciseId")) {
                // getLong alone would return 0 for a missing key, so presence is checked first to
                // tell a missing argument apart from a zero.
                __thExerciseId = bundle.getLong("thExerciseId")
            } else {
                throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __landmark : String?
            if (bundle.containsKey("landmark")) {
                // A present key that holds null yields a null landmark; only a missing key fails.
                __landmark = bundle.getString("landmark")
            } else {
                throw IllegalArgumentException("Required argument \"landmark\" is missing and does not have an android:defaultValue")
            }
            val __selectionMode : Boolean
            if (bundle.containsKey("selectionMode")) {
                __selectionMode = bundle.getBoolean("selectionMode")
            } else {
                throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
            }
            val __inResultScreenMode : Boolean
            if (bundle.containsKey("inResultScreenMode")) {
                __inResultScreenMode = bundle.getBoolean("inResultScreenMode")
            } else {
                // The only optional argument: a missing key means the screen is not in result
                // mode.
                __inResultScreenMode = false
            }
            return WExerciseHistoryFragmentArgs(__thExerciseId, __landmark, __selectionMode, __inResultScreenMode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WExerciseHistoryFragmentArgs {
            val __thExerciseId : Long?
            if (savedStateHandle.contains("thExerciseId")) {
                // Unlike the Bundle path, a key that is present but holds null is rejected for the
                // arguments of primitive type.
                __thExerciseId = savedStateHandle.get<Long?>("thExerciseId")
                if (__thExerciseId == null) {
                    throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __landmark : String?
            if (savedStateHandle.contains("landmark")) {
                // As with the Bundle path, a stored null is accepted for landmark.
                __landmark = savedStateHandle.get<String?>("landmark")
            } else {
                throw IllegalArgumentException("Required argument \"landmark\" is missing and does not have an android:defaultValue")
            }
            val __selectionMode : Boolean?
            if (savedStateHandle.contains("selectionMode")) {
                __selectionMode = savedStateHandle.get<Boolean?>("selectionMode")
                if (__selectionMode == null) {
                    throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
            }
            val __inResultScreenMode : Boolean?
            if (savedStateHandle.contains("inResultScreenMode")) {
                __inResultScreenMode = savedStateHandle.get<Boolean?>("inResultScreenMode")
                if (__inResultScreenMode == null) {
                    throw IllegalArgumentException("Argument \"inResultScreenMode\" of type boolean does not support null values")
                }
            } else {
                // A missing key defaults to false, but a present null is still rejected above.
                __inResultScreenMode = false
            }
            return WExerciseHistoryFragmentArgs(__thExerciseId, __landmark, __selectionMode, __inResultScreenMode)
        }
    }
}
