/*
 * Carries the single required dayId navigation argument and converts it to and from a Bundle or a
 * SavedStateHandle under the key "dayId". Both readers throw IllegalArgumentException when the key
 * is absent, so a writer must use the same key for the value to round-trip.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class DayFragmentArgs(
        val dayId: Long
) : NavArgs {

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("dayId", this.dayId)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("dayId", this.dayId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DayFragmentArgs {
            bundle.setClassLoader(DayFragmentArgs::class.java.classLoader)
            val __dayId : Long
            // There is no default value, so a Bundle without the key fails here rather than
            // yielding 0 from getLong.
            if (bundle.containsKey("dayId")) {
                __dayId = bundle.getLong("dayId")
            } else {
                throw IllegalArgumentException("Required argument \"dayId\" is missing and does not have an android:defaultValue")
            }
            return DayFragmentArgs(__dayId)
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DayFragmentArgs {
            val __dayId : Long?
            if (savedStateHandle.contains("dayId")) {
                // A SavedStateHandle stores untyped values, so the key can be present but hold
                // null. That case is rejected because dayId is a non-null Long.
                __dayId = savedStateHandle["dayId"]
                if (__dayId == null) {
                    throw IllegalArgumentException("Argument \"dayId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"dayId\" is missing and does not have an android:defaultValue")
            }
            return DayFragmentArgs(__dayId)
        }
    }
}
