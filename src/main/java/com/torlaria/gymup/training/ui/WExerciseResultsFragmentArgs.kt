/*
 * Holds the fragment's navigation arguments, a required thExerciseId and an optional landmark, and
 * converts them to and from a Bundle or SavedStateHandle under the same string keys. Reading
 * without the id throws IllegalArgumentException. Reading without landmark gives null.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WExerciseResultsFragmentArgs(
    val thExerciseId: Long,
    val landmark: String? = null
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        // A null landmark is still stored under its key, and fromBundle then reads it back as
        // null.
        result.putString("landmark", this.landmark)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["thExerciseId"] = this.thExerciseId
        result["landmark"] = this.landmark
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WExerciseResultsFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = WExerciseResultsFragmentArgs::class.java.classLoader
            val __thExerciseId : Long
            // The containsKey check matters because getLong returns 0 for an absent key. Without
            // it, a missing id would silently become id 0.
            if (bundle.containsKey("thExerciseId")) {
                __thExerciseId = bundle.getLong("thExerciseId")
            } else {
                throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __landmark : String?
            if (bundle.containsKey("landmark")) {
                __landmark = bundle.getString("landmark")
            } else {
                __landmark = null
            }
            return WExerciseResultsFragmentArgs(__thExerciseId, __landmark)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                WExerciseResultsFragmentArgs {
            val __thExerciseId : Long?
            if (savedStateHandle.contains("thExerciseId")) {
                // In a SavedStateHandle the key can be present with a null value, so null is
                // rejected separately for this non-nullable long.
                __thExerciseId = savedStateHandle["thExerciseId"]
                if (__thExerciseId == null) {
                    throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __landmark : String?
            if (savedStateHandle.contains("landmark")) {
                // A present key holding null yields null, the same as a missing key.
                __landmark = savedStateHandle["landmark"]
            } else {
                __landmark = null
            }
            return WExerciseResultsFragmentArgs(__thExerciseId, __landmark)
        }
    }
}
