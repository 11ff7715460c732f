/*
 * Holds the three navigation arguments of the exercise progress screen and converts them to and
 * from a Bundle or a SavedStateHandle, using the keys thExerciseId, inResultScreenMode and
 * landmark. Both writers store all three keys, and the companion readers build the object back
 * from them, so a round trip gives an equal instance. Only thExerciseId is required: either reader
 * throws IllegalArgumentException when it is absent, and falls back to false and null for the
 * other two, the same as the constructor defaults.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.progress

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * thExerciseId has no default, so every caller must pass it; inResultScreenMode and landmark
 * default to false and null, the same fallbacks the readers use when a key is missing.
 */
data class WExerciseProgressFragmentArgs(
    val thExerciseId: Long,
    val inResultScreenMode: Boolean = false,
    val landmark: String? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("inResultScreenMode", this.inResultScreenMode)
        // landmark is written even when it is null, so the key is present and fromBundle reads
        // null through its first branch instead of the missing-key branch; both paths give the
        // same value.
        result.putString("landmark", this.landmark)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("thExerciseId", this.thExerciseId)
        result.set("inResultScreenMode", this.inResultScreenMode)
        result.set("landmark", this.landmark)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WExerciseProgressFragmentArgs {
            // Sets the loader before any read, so the Bundle unparcels its contents with this
            // app's class loader.
            bundle.setClassLoader(WExerciseProgressFragmentArgs::class.java.classLoader)
            val __thExerciseId : Long
            // The key is checked first because getLong returns 0 for an absent key, and that could
            // not be told apart from a real id of 0.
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
            val __landmark : String?
            if (bundle.containsKey("landmark")) {
                __landmark = bundle.getString("landmark")
            } else {
                __landmark = null
            }
            return WExerciseProgressFragmentArgs(__thExerciseId, __inResultScreenMode, __landmark)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WExerciseProgressFragmentArgs {
            val __thExerciseId : Long?
            if (savedStateHandle.contains("thExerciseId")) {
                // A SavedStateHandle can store an explicit null under a present key, and a Long
                // field cannot take it, so this case throws with its own message, separate from
                // the missing-key case.
                __thExerciseId = savedStateHandle["thExerciseId"]
                if (__thExerciseId == null) {
                    throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __inResultScreenMode : Boolean?
            if (savedStateHandle.contains("inResultScreenMode")) {
                __inResultScreenMode = savedStateHandle["inResultScreenMode"]
                if (__inResultScreenMode == null) {
                    throw IllegalArgumentException("Argument \"inResultScreenMode\" of type boolean does not support null values")
                }
            } else {
                __inResultScreenMode = false
            }
            val __landmark : String?
            if (savedStateHandle.contains("landmark")) {
                // landmark is nullable, so a stored null passes through without a check.
                __landmark = savedStateHandle["landmark"]
            } else {
                __landmark = null
            }
            return WExerciseProgressFragmentArgs(__thExerciseId, __inResultScreenMode, __landmark)
        }
    }
}
