/*
 * Converts a single required Long argument, userId, to and from a Bundle or a SavedStateHandle.
 * toBundle and toSavedStateHandle write it under the key "userId", and the companion's factories
 * read that same key back, so both directions must use the same key string. Reading fails with
 * IllegalArgumentException when the key is absent, so there is no default value.
 */
package com.torlaria.gymup.user.presentation.user

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class UserInfoAeFragmentArgs(
    val userId: Long
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("userId", this.userId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("userId", this.userId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UserInfoAeFragmentArgs {
            bundle.classLoader = UserInfoAeFragmentArgs::class.java.classLoader
            val __userId : Long
            if (bundle.containsKey("userId")) {
                // containsKey has already confirmed the key exists, so getLong reads a stored
                // value here rather than falling back to its 0L default for a missing key.
                __userId = bundle.getLong("userId")
            } else {
                throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")
            }
            return UserInfoAeFragmentArgs(__userId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): UserInfoAeFragmentArgs {
            val __userId : Long?
            if (savedStateHandle.contains("userId")) {
                // The handle stores values boxed, so a key can be present and still map to null;
                // the next check rejects that case, since the argument is a primitive long.
                __userId = savedStateHandle["userId"]
                if (__userId == null) {
                    throw IllegalArgumentException("Argument \"userId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")
            }
            return UserInfoAeFragmentArgs(__userId)
        }
    }
}
