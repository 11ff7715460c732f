/*
 * Converts the program screen's two required arguments, a Long programId and a Boolean
 * selectionMode, between a Bundle or SavedStateHandle and a typed value. The writers and readers
 * share the same string keys, and these keys match the ones the add/edit screen's action puts in
 * its Bundle. Each reader fails with IllegalArgumentException on a missing key, and
 * fromSavedStateHandle also fails on a null value.
 */
package com.torlaria.gymup.feature.program.presentation.program.main

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Equality covers both fields, so the same programId with a different selectionMode counts as a
 * different argument set.
 */
data class ProgramFragmentArgs(
    val programId: Long,
    val selectionMode: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putBoolean("selectionMode", this.selectionMode)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["programId"] = this.programId
        result["selectionMode"] = this.selectionMode
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProgramFragmentArgs {
            bundle.classLoader = ProgramFragmentArgs::class.java.classLoader
            val __programId : Long
            // Checked before reading because getLong and getBoolean return 0 and false for absent
            // keys, which would hide a missing argument.
            if (bundle.containsKey("programId")) {
                __programId = bundle.getLong("programId")
            } else {
                throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
            }
            val __selectionMode : Boolean
            // For example, toBundle on (programId 3, selectionMode true) gives a Bundle that this
            // method turns back into the same pair.
            if (bundle.containsKey("selectionMode")) {
                __selectionMode = bundle.getBoolean("selectionMode")
            } else {
                throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
            }
            return ProgramFragmentArgs(__programId, __selectionMode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ProgramFragmentArgs {
            val __programId : Long?
            if (savedStateHandle.contains("programId")) {
                // The handle can hold a key whose value is null, so presence alone is not enough;
                // a null here throws with its own message.
                __programId = savedStateHandle["programId"]
                if (__programId == null) {
                    throw IllegalArgumentException("Argument \"programId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
            }
            val __selectionMode : Boolean?
            if (savedStateHandle.contains("selectionMode")) {
                __selectionMode = savedStateHandle["selectionMode"]
                if (__selectionMode == null) {
                    throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
            }
            return ProgramFragmentArgs(__programId, __selectionMode)
        }
    }
}
