/*
 * Carries the users screen's one navigation argument, the selectionMode flag, and converts it to
 * and from a Bundle or a SavedStateHandle under the key "selectionMode". The writers and readers
 * must use the same key string, because each reader falls back to false when the key is absent.
 */
package com.torlaria.gymup.feature.user.presentation.users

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

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("selectionMode", this.selectionMode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UsersFragmentArgs {
            bundle.classLoader = UsersFragmentArgs::class.java.classLoader
            // A missing key yields false, so an empty Bundle gives UsersFragmentArgs(selectionMode
            // = false).
            return UsersFragmentArgs(
                if (bundle.containsKey("selectionMode")) bundle.getBoolean("selectionMode") else false,
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): UsersFragmentArgs {
            // An absent key gives false, but a key that is present with a null value throws
            // instead of defaulting.
            return UsersFragmentArgs(if (savedStateHandle.contains("selectionMode")) {
                    savedStateHandle.get<Boolean>("selectionMode")
                        ?: throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
                } else {
                    false
                },
            )
        }
    }
}
