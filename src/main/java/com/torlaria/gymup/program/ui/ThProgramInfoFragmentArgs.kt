/*
 * Carries the two required arguments, thProgramId and hideAddButton, and moves them to and from a
 * Bundle or a SavedStateHandle. Unlike ProgramsFragmentArgs, neither field has a default, so both
 * readers throw IllegalArgumentException when either key is missing. The SavedStateHandle reader
 * also throws when a key is present but holds null, since neither field is nullable. Writers and
 * readers share the same two keys, which must stay in step.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * There are no constructor defaults, so every caller must supply both values.
 */
data class ThProgramInfoFragmentArgs(
    val thProgramId: Long,
    val hideAddButton: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("thProgramId", this.thProgramId)
        result.putBoolean("hideAddButton", this.hideAddButton)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("thProgramId", this.thProgramId)
        result.set("hideAddButton", this.hideAddButton)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ThProgramInfoFragmentArgs {
            bundle.classLoader = ThProgramInfoFragmentArgs::class.java.classLoader
            val __thProgramId : Long
            // The containsKey check comes first because getLong returns 0 for a missing key, which
            // would otherwise pass silently as a program id.
            if (bundle.containsKey("thProgramId")) {
                __thProgramId = bundle.getLong("thProgramId")
            } else {
                throw IllegalArgumentException("Required argument \"thProgramId\" is missing and does not have an android:defaultValue")
            }
            val __hideAddButton : Boolean
            // The same check guards hideAddButton, where getBoolean would otherwise return false
            // for a missing key.
            if (bundle.containsKey("hideAddButton")) {
                __hideAddButton = bundle.getBoolean("hideAddButton")
            } else {
                throw IllegalArgumentException("Required argument \"hideAddButton\" is missing and does not have an android:defaultValue")
            }
            return ThProgramInfoFragmentArgs(__thProgramId, __hideAddButton)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThProgramInfoFragmentArgs {
            val __thProgramId : Long?
            if (savedStateHandle.contains("thProgramId")) {
                // A key set to null passes contains but reads as null, which a Long field cannot
                // take, so it is rejected rather than defaulted.
                __thProgramId = savedStateHandle["thProgramId"]
                if (__thProgramId == null) {
                    throw IllegalArgumentException("Argument \"thProgramId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thProgramId\" is missing and does not have an android:defaultValue")
            }
            val __hideAddButton : Boolean?
            if (savedStateHandle.contains("hideAddButton")) {
                __hideAddButton = savedStateHandle["hideAddButton"]
                if (__hideAddButton == null) {
                    throw IllegalArgumentException("Argument \"hideAddButton\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"hideAddButton\" is missing and does not have an android:defaultValue")
            }
            // Reaching this line means both values were present and non-null.
            return ThProgramInfoFragmentArgs(__thProgramId, __hideAddButton)
        }
    }
}
