/*
 * Converts two Long navigation arguments, programId and thProgramId, between a typed value and
 * Android's Bundle and SavedStateHandle containers. toBundle pairs with fromBundle, and
 * toSavedStateHandle pairs with fromSavedStateHandle, so the key strings must match on both sides
 * of each pair. If a key is renamed on one side only, the reader throws. Both readers throw
 * IllegalArgumentException when a key is missing. The SavedStateHandle reader also rejects a key
 * that is present but holds null.
 */
package com.torlaria.gymup.program.presentation.program_quick_view

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ProgramQuickViewFragmentArgs(
    val programId: Long,
    val thProgramId: Long
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("thProgramId", this.thProgramId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["programId"] = this.programId
        result["thProgramId"] = this.thProgramId
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProgramQuickViewFragmentArgs {
            // Sets the class loader that the bundle uses when it unparcels stored values, before
            // any value is read.
            bundle.classLoader = ProgramQuickViewFragmentArgs::class.java.classLoader
            val __programId : Long
            // The containsKey check is needed because getLong returns 0 for an absent key, so a
            // missing argument would otherwise become program 0 without any error.
            if (bundle.containsKey("programId")) {
                __programId = bundle.getLong("programId")
            } else {
                throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
            }
            val __thProgramId : Long
            if (bundle.containsKey("thProgramId")) {
                __thProgramId = bundle.getLong("thProgramId")
            } else {
                throw IllegalArgumentException("Required argument \"thProgramId\" is missing and does not have an android:defaultValue")
            }
            return ProgramQuickViewFragmentArgs(__programId, __thProgramId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ProgramQuickViewFragmentArgs {
            // Nullable because a SavedStateHandle lookup can return null. The null check below
            // smart-casts the value, so the constructor receives a non-null Long.
            val __programId : Long?
            if (savedStateHandle.contains("programId")) {
                __programId = savedStateHandle["programId"]
                if (__programId == null) {
                    throw IllegalArgumentException("Argument \"programId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
            }
            val __thProgramId : Long?
            if (savedStateHandle.contains("thProgramId")) {
                __thProgramId = savedStateHandle["thProgramId"]
                if (__thProgramId == null) {
                    throw IllegalArgumentException("Argument \"thProgramId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thProgramId\" is missing and does not have an android:defaultValue")
            }
            return ProgramQuickViewFragmentArgs(__programId, __thProgramId)
        }
    }
}
