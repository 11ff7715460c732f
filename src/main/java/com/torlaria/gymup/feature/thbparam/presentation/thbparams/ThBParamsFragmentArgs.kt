/*
 * Converts the one required Boolean navigation argument "selectionMode" between a Bundle or
 * SavedStateHandle and a typed object. The writers use the same key that the readers look up, so a
 * round trip gives an equal instance. Both readers throw IllegalArgumentException when the key is
 * absent, because no default value exists.
 */
package com.torlaria.gymup.feature.thbparam.presentation.thbparams

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class ThBParamsFragmentArgs(
    val selectionMode: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("selectionMode", this.selectionMode)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("selectionMode", this.selectionMode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ThBParamsFragmentArgs {
            bundle.setClassLoader(ThBParamsFragmentArgs::class.java.classLoader)
            val __selectionMode: Boolean
            // The presence check comes first because getBoolean returns false for a missing key,
            // which would hide the absence instead of rejecting it.
            if (bundle.containsKey("selectionMode")) {
                __selectionMode = bundle.getBoolean("selectionMode")
            } else {
                throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
            }
            return ThBParamsFragmentArgs(__selectionMode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThBParamsFragmentArgs {
            val __selectionMode: Boolean?
            if (savedStateHandle.contains("selectionMode")) {
                __selectionMode = savedStateHandle["selectionMode"]
                // The handle can hold null under the key, so a present but null entry is rejected
                // because the field is a non-null Boolean.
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
