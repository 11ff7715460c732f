/*
 * Carries one required Long navigation argument, dayId, and converts it to and from a Bundle and a
 * SavedStateHandle under the key "dayId". Both readers throw IllegalArgumentException when the key
 * is absent, so every caller must supply it.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class DayFragmentArgs(
    val dayId: Long
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("dayId", this.dayId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("dayId", this.dayId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DayFragmentArgs {
            // The class loader is set before reading so that values in the bundle are unparcelled
            // with this class's loader.
            bundle.setClassLoader(DayFragmentArgs::class.java.getClassLoader())
            val __dayId : Long
            // containsKey is checked first because getLong alone would return 0 for a missing key
            // instead of failing.
            if (bundle.containsKey("dayId")) {
                __dayId = bundle.getLong("dayId")
            } else {
                throw IllegalArgumentException("Required argument \"dayId\" is missing and does not have an android:defaultValue")
            }
            return DayFragmentArgs(__dayId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DayFragmentArgs {
            val __dayId : Long?
            if (savedStateHandle.contains("dayId")) {
                __dayId = savedStateHandle["dayId"]
                // A SavedStateHandle lookup is nullable, so a key that is present but holds null
                // is rejected as well.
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
