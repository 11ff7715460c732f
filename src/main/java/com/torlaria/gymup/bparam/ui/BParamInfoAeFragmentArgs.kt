/*
 * Holds three Long navigation arguments for a screen and converts them to and from a Bundle or a
 * SavedStateHandle, using the same three keys in both directions so a round trip restores the same
 * values. Each reader falls back to -1 for a key that is absent. fromSavedStateHandle also rejects
 * a key that is present but holds null.
 */
package com.torlaria.gymup.bparam.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * -1L marks an argument that was not supplied, and each reader in the companion uses it as the
 * fallback; for example, an empty Bundle gives (-1, -1, -1).
 */
data class BParamInfoAeFragmentArgs(
    val bParamId: Long = -1L,
    val fixTime: Long = -1L,
    val thBParamId: Long = -1L
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("bParamId", this.bParamId)
        result.putLong("fixTime", this.fixTime)
        result.putLong("thBParamId", this.thBParamId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("bParamId", this.bParamId)
        result.set("fixTime", this.fixTime)
        result.set("thBParamId", this.thBParamId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BParamInfoAeFragmentArgs {
            // Points the bundle at this class's loader before any value is read from it.
            bundle.classLoader = BParamInfoAeFragmentArgs::class.java.classLoader
            val __bParamId : Long
            // The key check matters because getLong returns 0 for a missing key, so without it a
            // Bundle lacking "bParamId" would give 0 rather than the -1 default.
            if (bundle.containsKey("bParamId")) {
                __bParamId = bundle.getLong("bParamId")
            } else {
                __bParamId = -1L
            }
            val __fixTime : Long
            if (bundle.containsKey("fixTime")) {
                __fixTime = bundle.getLong("fixTime")
            } else {
                __fixTime = -1L
            }
            val __thBParamId : Long
            if (bundle.containsKey("thBParamId")) {
                __thBParamId = bundle.getLong("thBParamId")
            } else {
                __thBParamId = -1L
            }
            return BParamInfoAeFragmentArgs(__bParamId, __fixTime, __thBParamId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): BParamInfoAeFragmentArgs {
            val __bParamId : Long?
            if (savedStateHandle.contains("bParamId")) {
                // The value is read as Long? because a key can exist with a null value; contains()
                // still passes in that case, so the null check below is what rejects it.
                __bParamId = savedStateHandle["bParamId"]
                if (__bParamId == null) {
                    throw IllegalArgumentException("Argument \"bParamId\" of type long does not support null values")
                }
            } else {
                // A missing key falls back to -1, the same as in fromBundle.
                __bParamId = -1L
            }
            val __fixTime : Long?
            if (savedStateHandle.contains("fixTime")) {
                __fixTime = savedStateHandle["fixTime"]
                if (__fixTime == null) {
                    throw IllegalArgumentException("Argument \"fixTime\" of type long does not support null values")
                }
            } else {
                __fixTime = -1L
            }
            val __thBParamId : Long?
            if (savedStateHandle.contains("thBParamId")) {
                __thBParamId = savedStateHandle["thBParamId"]
                if (__thBParamId == null) {
                    throw IllegalArgumentException("Argument \"thBParamId\" of type long does not support null values")
                }
            } else {
                __thBParamId = -1L
            }
            return BParamInfoAeFragmentArgs(__bParamId, __fixTime, __thBParamId)
        }
    }
}
