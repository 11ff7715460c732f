/*
 * Holds the two required Long navigation arguments for the quick-view screen, programId and
 * thProgramId, and converts them to and from a Bundle or a SavedStateHandle. The writers and
 * readers share the same key strings, so renaming a key on one side alone breaks the round trip.
 * Both readers throw IllegalArgumentException when a key is absent, so anyone building the
 * arguments by hand must supply both keys.
 */
package com.torlaria.gymup.feature.program.presentation.program.quickview

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class ProgramQuickViewFragmentArgs(
    val programId: Long,
    val thProgramId: Long,
) : NavArgs {
    /**
     * Writes both ids under the keys that fromBundle reads, so fromBundle(args.toBundle()) returns
     * an equal instance.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("thProgramId", this.thProgramId)
        return result
    }

    /**
     * Mirrors toBundle for a SavedStateHandle, using the keys that fromSavedStateHandle expects.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("programId", this.programId)
        result.set("thProgramId", this.thProgramId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProgramQuickViewFragmentArgs {
            // Points the bundle at this class's loader before any value is read from it.
            bundle.classLoader = ProgramQuickViewFragmentArgs::class.java.classLoader
            val __programId : Long
            // The key is checked first because getLong returns 0 for a missing key, which could
            // not be told apart from a real id of 0.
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
            // A handle can map a key to null, so presence and non-null are checked separately, and
            // each case gets its own error message.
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
