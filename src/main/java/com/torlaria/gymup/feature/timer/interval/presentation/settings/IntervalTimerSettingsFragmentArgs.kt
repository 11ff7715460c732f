/*
 * Carries the single required navigation argument wExerciseId to the settings screen. It converts
 * to and from a Bundle or a SavedStateHandle under the same key, so an instance read back from its
 * own output equals the original. Both readers throw IllegalArgumentException when the key is
 * missing.
 */
package com.torlaria.gymup.feature.timer.interval.presentation.settings

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class IntervalTimerSettingsFragmentArgs(
    val wExerciseId: Long
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("wExerciseId", this.wExerciseId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("wExerciseId", this.wExerciseId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): IntervalTimerSettingsFragmentArgs {
            // The bundle's class loader is set to this class's loader before any value is read
            // from it.
            bundle.classLoader = IntervalTimerSettingsFragmentArgs::class.java.classLoader
            val __wExerciseId : Long
            if (bundle.containsKey("wExerciseId")) {
                __wExerciseId = bundle.getLong("wExerciseId")
            } else {
                // There is no default value, so a bundle without the key cannot produce arguments.
                throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
            }
            return IntervalTimerSettingsFragmentArgs(__wExerciseId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): IntervalTimerSettingsFragmentArgs {
            val __wExerciseId : Long?
            if (savedStateHandle.contains("wExerciseId")) {
                __wExerciseId = savedStateHandle["wExerciseId"]
                // The handle holds boxed values, so a stored null passes the contains check and is
                // rejected here, because the field is a non-null Long.
                if (__wExerciseId == null) {
                    throw IllegalArgumentException("Argument \"wExerciseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
            }
            return IntervalTimerSettingsFragmentArgs(__wExerciseId)
        }
    }
}
