/*
 * Holds the three Long arguments that the info screen receives: bParamId, fixTime and thBParamId.
 * It moves them to and from a Bundle or a SavedStateHandle under fixed keys, which must match
 * those written by BParamHistoryFragmentDirections. All three keys are required, and a missing or
 * null value throws IllegalArgumentException rather than falling back to a default.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparam.main

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * As a data class, two instances are equal only when all three ids match.
 */
data class BParamInfoAeFragmentArgs(
    val bParamId: Long,
    val fixTime: Long,
    val thBParamId: Long
) : NavArgs {

    /**
     * The keys written here must be spelled exactly as fromBundle checks them, or a round trip
     * would fail as a missing argument.
     */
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
            bundle.setClassLoader(BParamInfoAeFragmentArgs::class.java.classLoader)
            val __bParamId : Long
            // getLong would return 0 for an absent key, so presence is tested first to keep a
            // missing id from turning into 0.
            if (bundle.containsKey("bParamId")) {
                __bParamId = bundle.getLong("bParamId")
            } else {
                throw IllegalArgumentException("Required argument \"bParamId\" is missing and does not have an android:defaultValue")
            }
            val __fixTime : Long
            if (bundle.containsKey("fixTime")) {
                __fixTime = bundle.getLong("fixTime")
            } else {
                throw IllegalArgumentException("Required argument \"fixTime\" is missing and does not have an android:defaultValue")
            }
            val __thBParamId : Long
            if (bundle.containsKey("thBParamId")) {
                __thBParamId = bundle.getLong("thBParamId")
            } else {
                throw IllegalArgumentException("Required argument \"thBParamId\" is missing and does not have an android:defaultValue")
            }
            return BParamInfoAeFragmentArgs(__bParamId, __fixTime, __thBParamId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                BParamInfoAeFragmentArgs {
            // The value is read as nullable because the handle may hold null under the key, and
            // that null is rejected separately from absence.
            val __bParamId : Long?
            if (savedStateHandle.contains("bParamId")) {
                __bParamId = savedStateHandle["bParamId"]
                // A stored null is an error because the field is a non-null Long.
                if (__bParamId == null) {
                    throw IllegalArgumentException("Argument \"bParamId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"bParamId\" is missing and does not have an android:defaultValue")
            }
            val __fixTime : Long?
            if (savedStateHandle.contains("fixTime")) {
                __fixTime = savedStateHandle["fixTime"]
                if (__fixTime == null) {
                    throw IllegalArgumentException("Argument \"fixTime\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"fixTime\" is missing and does not have an android:defaultValue")
            }
            val __thBParamId : Long?
            if (savedStateHandle.contains("thBParamId")) {
                __thBParamId = savedStateHandle["thBParamId"]
                if (__thBParamId == null) {
                    throw IllegalArgumentException("Argument \"thBParamId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thBParamId\" is missing and does not have an android:defaultValue")
            }
            // After the null checks, each local is smart-cast to Long for the constructor.
            return BParamInfoAeFragmentArgs(__bParamId, __fixTime, __thBParamId)
        }
    }
}
