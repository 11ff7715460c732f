/*
 * Carries the one required navigation argument, userId, between a Bundle or SavedStateHandle and a
 * typed object. toBundle and toSavedStateHandle write it under the key "userId", and the
 * companion's fromBundle and fromSavedStateHandle read that same key back. Both readers throw
 * IllegalArgumentException when the key is absent, so the writer and the reader must use the same
 * key.
 */
package com.torlaria.gymup.feature.user.presentation.user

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
                // getLong returns 0 for a missing key, so the containsKey check is what tells a
                // missing argument apart from a real id of 0.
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
                __userId = savedStateHandle["userId"]
                // A handle can hold an explicit null under the key, which passes contains, so null
                // is rejected here because the field is a non-null Long.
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
