/*
 * Carries the required wExerciseId argument of the interval timer settings screen through
 * navigation, converting it to and from a Bundle or a SavedStateHandle under the key
 * "wExerciseId". Writers and readers must use that same key, and both readers throw
 * IllegalArgumentException when it is absent, because the argument has no default value.
 */
package com.torlaria.gymup.timer.ui.interval

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class IntervalTimerSettingsFragmentArgs(val wExerciseId: Long) : NavArgs {
    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putLong("wExerciseId", this.wExerciseId)
        return bundle
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val savedStateHandle = SavedStateHandle()
        savedStateHandle.set("wExerciseId", this.wExerciseId)
        return savedStateHandle
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): IntervalTimerSettingsFragmentArgs {
            // Setting the class loader before any read lets the bundle unparcel its contents with
            // this app's classes.
            bundle.classLoader = IntervalTimerSettingsFragmentArgs::class.java.classLoader
            val wExerciseId : Long
            if (bundle.containsKey("wExerciseId")) {
                wExerciseId = bundle.getLong("wExerciseId");
            } else {
                throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
            }
            return IntervalTimerSettingsFragmentArgs(wExerciseId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): IntervalTimerSettingsFragmentArgs {
            val wExerciseId : Long
            if (savedStateHandle.contains("wExerciseId")) {
                // A key that is present but holds null is rejected too, since a Kotlin Long cannot
                // hold null.
                wExerciseId = savedStateHandle.get<Long>("wExerciseId")
                        ?: throw IllegalArgumentException("Argument \"wExerciseId\" of type long does not support null values")
            } else {
                throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
            }
            return IntervalTimerSettingsFragmentArgs(wExerciseId)
        }
    }
}
