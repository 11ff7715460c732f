/*
 * Holds the single required selectionMode flag for ThProgramsFragment. Converts it to and from a
 * Bundle or a SavedStateHandle under the key "selectionMode". Both readers throw
 * IllegalArgumentException when the key is absent, so every caller must pass the flag.
 */
package com.torlaria.gymup.program.presentation.th_programs

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Arguments for [ThProgramsFragment]
 */
data class ThProgramsFragmentArgs(
    /**
     * Mode that allows to choose program
     */
    val selectionMode: Boolean
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // The key must stay identical to the one read in fromBundle and fromSavedStateHandle.
        result.putBoolean("selectionMode", this.selectionMode)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("selectionMode", this.selectionMode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ThProgramsFragmentArgs {
            // Sets the class loader on the bundle before any value is read from it.
            bundle.setClassLoader(ThProgramsFragmentArgs::class.java.classLoader)
            val __selectionMode : Boolean
            // There is no default value, so a missing key fails instead of falling back to false.
            if (bundle.containsKey("selectionMode")) {
                __selectionMode = bundle.getBoolean("selectionMode")
            } else {
                throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
            }
            return ThProgramsFragmentArgs(__selectionMode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                ThProgramsFragmentArgs {
            val __selectionMode : Boolean?
            if (savedStateHandle.contains("selectionMode")) {
                // Read as a nullable Boolean because the handle can hold null, which is then
                // rejected since the flag cannot be null.
                __selectionMode = savedStateHandle["selectionMode"]
                if (__selectionMode == null) {
                    throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
            }
            return ThProgramsFragmentArgs(__selectionMode)
        }
    }
}
