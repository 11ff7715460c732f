/*
 * Holds the one required navigation argument, wExerciseId, and converts it to and from a Bundle or
 * a SavedStateHandle under that same key. Both factory methods throw IllegalArgumentException when
 * the key is absent, because the argument has no default value.
 */
package com.torlaria.gymup.timer_interval.presentation.timer_settings

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class IntervalTimerSettingsFragmentArgs(
    val wExerciseId: Long
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putLong("wExerciseId", this@IntervalTimerSettingsFragmentArgs.wExerciseId)
    }

    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
        set("wExerciseId", this@IntervalTimerSettingsFragmentArgs.wExerciseId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): IntervalTimerSettingsFragmentArgs {
            bundle.classLoader = IntervalTimerSettingsFragmentArgs::class.java.classLoader
            val __wExerciseId : Long
            if (bundle.containsKey("wExerciseId")) {
                __wExerciseId = bundle.getLong("wExerciseId")
            } else {
                throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
            }
            return IntervalTimerSettingsFragmentArgs(__wExerciseId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                IntervalTimerSettingsFragmentArgs {
            // The value is read as a nullable Long because the handle can hold null under a key
            // that is present.
            val __wExerciseId : Long?
            if (savedStateHandle.contains("wExerciseId")) {
                __wExerciseId = savedStateHandle["wExerciseId"]
                // A key that is present but holds null is rejected, since the property is a
                // non-null Long; this gives the same failure style as a missing key.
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
