/*
 * Converts two required Long navigation arguments, programId and composeTime, between a Bundle or
 * SavedStateHandle and a typed value. toBundle and toSavedStateHandle write both values under the
 * same string keys that fromBundle and fromSavedStateHandle read back, so a round trip gives an
 * equal object. Both readers throw IllegalArgumentException when either key is absent rather than
 * falling back to a default.
 */
package com.torlaria.gymup.feature.program.presentation.program.addedit

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * As a data class, two instances are equal only when both programId and composeTime match.
 */
data class ProgramInfoAeFragmentArgs(
    val programId: Long,
    val composeTime: Long
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("composeTime", this.composeTime)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["programId"] = this.programId
        result["composeTime"] = this.composeTime
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProgramInfoAeFragmentArgs {
            bundle.classLoader = ProgramInfoAeFragmentArgs::class.java.classLoader
            val __programId : Long
            // The key is checked first because getLong returns 0 for an absent key, which would
            // otherwise pass silently as programId 0.
            if (bundle.containsKey("programId")) {
                __programId = bundle.getLong("programId")
            } else {
                throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
            }
            // For example, a Bundle holding only programId 7 passes the first check and then
            // throws here, so a partial object is never built.
            val __composeTime : Long
            if (bundle.containsKey("composeTime")) {
                __composeTime = bundle.getLong("composeTime")
            } else {
                throw IllegalArgumentException("Required argument \"composeTime\" is missing and does not have an android:defaultValue")
            }
            return ProgramInfoAeFragmentArgs(__programId, __composeTime)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ProgramInfoAeFragmentArgs {
            val __programId : Long?
            if (savedStateHandle.contains("programId")) {
                // A key that is present but maps to null is rejected separately from a missing
                // key, and each case gets its own message.
                __programId = savedStateHandle["programId"]
                if (__programId == null) {
                    throw IllegalArgumentException("Argument \"programId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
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
            return ProgramInfoAeFragmentArgs(__programId, __composeTime)
        }
    }
}
