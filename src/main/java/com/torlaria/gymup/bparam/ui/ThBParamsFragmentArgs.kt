/*
 * Holds the single required selectionMode flag for ThBParamsFragment and converts it to or from a
 * Bundle or a SavedStateHandle under the key selectionMode. Both readers throw
 * IllegalArgumentException when the key is absent, because the flag has no default value.
 */
package com.torlaria.gymup.bparam.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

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
            // Sets the bundle's class loader to this class's loader before any value is read from
            // it.
            bundle.classLoader = ThBParamsFragmentArgs::class.java.classLoader
            val __selectionMode : Boolean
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
                __selectionMode = savedStateHandle["selectionMode"]
                // A SavedStateHandle can hold null under an existing key, so null is rejected
                // before it reaches the non-null Boolean property.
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
