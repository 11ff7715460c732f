/*
 * Holds the two navigation arguments of the exercise records screen, thExerciseId and
 * inResultScreenMode, and converts them to and from a Bundle or a SavedStateHandle. Writers and
 * readers use the same string keys, so toBundle feeds fromBundle and toSavedStateHandle feeds
 * fromSavedStateHandle. When thExerciseId is missing, either reader throws
 * IllegalArgumentException; when inResultScreenMode is missing, it falls back to false, the
 * constructor default.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.records

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Only thExerciseId is required; callers may leave out inResultScreenMode.
 */
data class WExerciseRecordsFragmentArgs(
    val thExerciseId: Long,
    val inResultScreenMode: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("inResultScreenMode", this.inResultScreenMode)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("thExerciseId", this.thExerciseId)
        result.set("inResultScreenMode", this.inResultScreenMode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WExerciseRecordsFragmentArgs {
            // Set before any read, so the Bundle unparcels with this app's class loader.
            bundle.setClassLoader(WExerciseRecordsFragmentArgs::class.java.classLoader)
            val __thExerciseId : Long
            // Checked first because getLong returns 0 for an absent key, which could not be told
            // apart from a real id of 0.
            if (bundle.containsKey("thExerciseId")) {
                __thExerciseId = bundle.getLong("thExerciseId")
            } else {
                throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __inResultScreenMode : Boolean
            if (bundle.containsKey("inResultScreenMode")) {
                __inResultScreenMode = bundle.getBoolean("inResultScreenMode")
            } else {
                __inResultScreenMode = false
            }
            return WExerciseRecordsFragmentArgs(__thExerciseId, __inResultScreenMode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WExerciseRecordsFragmentArgs {
            val __thExerciseId : Long?
            if (savedStateHandle.contains("thExerciseId")) {
                // A key that is present but holds null is rejected separately, because neither
                // field can hold null.
                __thExerciseId = savedStateHandle["thExerciseId"]
                if (__thExerciseId == null) {
                    throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __inResultScreenMode : Boolean?
            if (savedStateHandle.contains("inResultScreenMode")) {
                // For example, a handle that holds inResultScreenMode = null throws, while a
                // handle without that key yields false.
                __inResultScreenMode = savedStateHandle["inResultScreenMode"]
                if (__inResultScreenMode == null) {
                    throw IllegalArgumentException("Argument \"inResultScreenMode\" of type boolean does not support null values")
                }
            } else {
                __inResultScreenMode = false
            }
            return WExerciseRecordsFragmentArgs(__thExerciseId, __inResultScreenMode)
        }
    }
}
