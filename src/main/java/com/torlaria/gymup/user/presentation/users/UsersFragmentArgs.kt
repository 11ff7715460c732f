/*
 * Carries the single selectionMode flag for the users screen. It converts the flag to and from a
 * Bundle or a SavedStateHandle under the key selectionMode. Both readers default to false when the
 * key is absent.
 */
package com.torlaria.gymup.user.presentation.users

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class UsersFragmentArgs(
    val selectionMode: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("selectionMode", this.selectionMode)
        return result
    }

    /**
     * Builds a new handle holding only this flag, under the same key that fromSavedStateHandle
     * reads.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("selectionMode", this.selectionMode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UsersFragmentArgs {
            bundle.classLoader = UsersFragmentArgs::class.java.classLoader
            val __selectionMode : Boolean
            // An empty bundle gives selectionMode false, which matches the constructor default.
            if (bundle.containsKey("selectionMode")) {
                __selectionMode = bundle.getBoolean("selectionMode")
            } else {
                __selectionMode = false
            }
            return UsersFragmentArgs(__selectionMode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): UsersFragmentArgs {
            val __selectionMode : Boolean?
            if (savedStateHandle.contains("selectionMode")) {
                __selectionMode = savedStateHandle["selectionMode"]
                // A present key holding null is rejected rather than defaulted, because the flag
                // is a non-null Boolean.
                if (__selectionMode == null) {
                    throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
                }
            } else {
                __selectionMode = false
            }
            return UsersFragmentArgs(__selectionMode)
        }
    }
}
