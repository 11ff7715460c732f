/*
 * Carries the single Long thBParamId that the history screen receives, and converts it to and from
 * a Bundle or a SavedStateHandle under the same key. A value written by toBundle or
 * toSavedStateHandle reads back into an equal object, while reading from a source without the key
 * throws IllegalArgumentException.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparam.history

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class BParamHistoryFragmentArgs(
    val thBParamId: Long
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("thBParamId", this.thBParamId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("thBParamId", this.thBParamId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BParamHistoryFragmentArgs {
            // The class loader is set before any read so that the bundle's contents are
            // unmarshalled with this class's loader.
            bundle.setClassLoader(BParamHistoryFragmentArgs::class.java.classLoader)
            val __thBParamId : Long
            // The presence check matters because getLong returns 0 for a missing key, which would
            // otherwise pass an id of 0 silently.
            if (bundle.containsKey("thBParamId")) {
                __thBParamId = bundle.getLong("thBParamId")
            } else {
                throw IllegalArgumentException("Required argument \"thBParamId\" is missing and does not have an android:defaultValue")
            }
            return BParamHistoryFragmentArgs(__thBParamId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                BParamHistoryFragmentArgs {
            // The value is read as a nullable Long because a handle can hold null under the key,
            // and that case is reported separately from a missing key.
            val __thBParamId : Long?
            if (savedStateHandle.contains("thBParamId")) {
                __thBParamId = savedStateHandle["thBParamId"]
                if (__thBParamId == null) {
                    throw IllegalArgumentException("Argument \"thBParamId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thBParamId\" is missing and does not have an android:defaultValue")
            }
            return BParamHistoryFragmentArgs(__thBParamId)
        }
    }
}
