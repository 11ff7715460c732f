/*
 * Carries the single required selectionMode flag for the poses screen and converts it to and from
 * a Bundle or a SavedStateHandle. toBundle pairs with fromBundle and toSavedStateHandle pairs with
 * fromSavedStateHandle, and all four use the same "selectionMode" key, so renaming it in one place
 * breaks reading on the other side.
 */
package com.torlaria.gymup.feature.thbpose.presentation.thbposes

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThBPosesFragmentArgs(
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
        fun fromBundle(bundle: Bundle): ThBPosesFragmentArgs {
            // Sets the loader before any read so that values unparcelled from this bundle resolve
            // through this class's loader.
            bundle.classLoader = ThBPosesFragmentArgs::class.java.classLoader
            val __selectionMode : Boolean
            if (bundle.containsKey("selectionMode")) {
                __selectionMode = bundle.getBoolean("selectionMode")
            } else {
                // No default exists, so a bundle without the key fails here instead of yielding
                // false.
                throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
            }
            return ThBPosesFragmentArgs(__selectionMode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThBPosesFragmentArgs {
            val __selectionMode : Boolean?
            if (savedStateHandle.contains("selectionMode")) {
                __selectionMode = savedStateHandle["selectionMode"]
                // A key that is present but holds null is rejected separately from a key that is
                // absent.
                if (__selectionMode == null) {
                    throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
            }
            return ThBPosesFragmentArgs(__selectionMode)
        }
    }
}
