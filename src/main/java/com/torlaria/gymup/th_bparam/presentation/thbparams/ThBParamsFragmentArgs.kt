/*
 * Converts the one required selectionMode flag for the params screen between a typed value and a
 * Bundle or SavedStateHandle. Both writers store it under the key "selectionMode", and both
 * companion readers read that same key back. A missing key makes either reader throw instead of
 * falling back to a default.
 */
package com.torlaria.gymup.th_bparam.presentation.thbparams

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThBParamsFragmentArgs(
    val selectionMode: Boolean
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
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
        fun fromBundle(bundle: Bundle): ThBParamsFragmentArgs {
            bundle.classLoader = ThBParamsFragmentArgs::class.java.classLoader
            val __selectionMode : Boolean
            // The containsKey check is needed because getBoolean alone returns false for a missing
            // key, which would hide the absence as an ordinary false.
            if (bundle.containsKey("selectionMode")) {
                __selectionMode = bundle.getBoolean("selectionMode")
            } else {
                throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
            }
            return ThBParamsFragmentArgs(__selectionMode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThBParamsFragmentArgs {
            val __selectionMode : Boolean?
            if (savedStateHandle.contains("selectionMode")) {
                // A handle can hold an explicit null under the key, and contains() still reports
                // true for it, so null is rejected separately from a missing key.
                __selectionMode = savedStateHandle["selectionMode"]
                if (__selectionMode == null) {
                    throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
            }
            return ThBParamsFragmentArgs(__selectionMode)
        }
    }
}
