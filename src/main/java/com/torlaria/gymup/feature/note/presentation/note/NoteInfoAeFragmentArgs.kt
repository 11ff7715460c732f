/*
 * Carries two navigation arguments, a note id and a compose time, and converts them to and from a
 * Bundle or a SavedStateHandle. Both directions use the same keys, "noteId" and "composeTime", so
 * values written by toBundle or toSavedStateHandle read back unchanged through the matching from
 * method. Reading requires both keys, and a missing key, or a null stored in the handle, throws
 * IllegalArgumentException instead of falling back to a default.
 */
package com.torlaria.gymup.feature.note.presentation.note

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class NoteInfoAeFragmentArgs(
    val noteId: Long,
    val composeTime: Long
) : NavArgs {
    /**
     * Writes both values as primitive longs under the exact keys that fromBundle checks for.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("noteId", this.noteId)
        result.putLong("composeTime", this.composeTime)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["noteId"] = this.noteId
        result["composeTime"] = this.composeTime
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NoteInfoAeFragmentArgs {
            bundle.classLoader = NoteInfoAeFragmentArgs::class.java.classLoader
            val __noteId : Long
            // The key is checked first because getLong returns 0 for an absent key, which would
            // hide a missing argument.
            if (bundle.containsKey("noteId")) {
                __noteId = bundle.getLong("noteId")
            } else {
                throw IllegalArgumentException("Required argument \"noteId\" is missing and does not have an android:defaultValue")
            }
            val __composeTime : Long
            if (bundle.containsKey("composeTime")) {
                __composeTime = bundle.getLong("composeTime")
            } else {
                throw IllegalArgumentException("Required argument \"composeTime\" is missing and does not have an android:defaultValue")
            }
            return NoteInfoAeFragmentArgs(__noteId, __composeTime)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): NoteInfoAeFragmentArgs {
            val __noteId : Long?
            if (savedStateHandle.contains("noteId")) {
                // Values in the handle are untyped and nullable, so a key that is present but
                // holds null is rejected separately from an absent key.
                __noteId = savedStateHandle["noteId"]
                if (__noteId == null) {
                    throw IllegalArgumentException("Argument \"noteId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"noteId\" is missing and does not have an android:defaultValue")
            }
            val __composeTime : Long?
            if (savedStateHandle.contains("composeTime")) {
                __composeTime = savedStateHandle["composeTime"]
                if (__composeTime == null) {
                    throw IllegalArgumentException("Argument \"composeTime\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"composeTime\" is missing and does not have an android:defaultValue")
            }
            return NoteInfoAeFragmentArgs(__noteId, __composeTime)
        }
    }
}
