/*
 * Holds the navigation arguments for the exercise screen and converts them to and from a Bundle or
 * a SavedStateHandle under the same four string keys. thExerciseId and selectionMode are required,
 * and reading either source throws IllegalArgumentException when they are absent. When their keys
 * are missing, nameForAdding falls back to null and isFromQuickView to false. Both write methods
 * put all four keys, so a value written by either one reads back as an equal instance.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class ThExerciseFragmentArgs(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false,
) : NavArgs {
    public fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
    }

    public fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("thExerciseId", this.thExerciseId)
        result.set("selectionMode", this.selectionMode)
        result.set("nameForAdding", this.nameForAdding)
        result.set("isFromQuickView", this.isFromQuickView)
        return result
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): ThExerciseFragmentArgs {
            bundle.classLoader = ThExerciseFragmentArgs::class.java.classLoader
            val __thExerciseId : Long
            // containsKey is checked first because getLong returns 0 for a missing key, and that
            // could not be told apart from a real id of 0.
            if (bundle.containsKey("thExerciseId")) {
                __thExerciseId = bundle.getLong("thExerciseId")
            } else {
                throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __selectionMode : Boolean
            if (bundle.containsKey("selectionMode")) {
                __selectionMode = bundle.getBoolean("selectionMode")
            } else {
                throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
            }
            // This argument is optional: a missing key and a key stored with a null value both
            // give null.
            val __nameForAdding : String?
            if (bundle.containsKey("nameForAdding")) {
                __nameForAdding = bundle.getString("nameForAdding")
            } else {
                __nameForAdding = null
            }
            val __isFromQuickView : Boolean
            // A missing key falls back to false, the same as the constructor default.
            if (bundle.containsKey("isFromQuickView")) {
                __isFromQuickView = bundle.getBoolean("isFromQuickView")
            } else {
                __isFromQuickView = false
            }
            return ThExerciseFragmentArgs(__thExerciseId, __selectionMode, __nameForAdding,
                    __isFromQuickView)
        }

        @JvmStatic
        public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThExerciseFragmentArgs
                {
            // Values are read as nullable because a SavedStateHandle can hold a key mapped to
            // null, which a plain Long cannot hold.
            val __thExerciseId : Long?
            if (savedStateHandle.contains("thExerciseId")) {
                __thExerciseId = savedStateHandle["thExerciseId"]
                // A present key with a null value is rejected separately from a missing key, so
                // each case gets its own message.
                if (__thExerciseId == null) {
                    throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __selectionMode : Boolean?
            if (savedStateHandle.contains("selectionMode")) {
                __selectionMode = savedStateHandle["selectionMode"]
                if (__selectionMode == null) {
                    throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
            }
            val __nameForAdding : String?
            if (savedStateHandle.contains("nameForAdding")) {
                // There is no null check here because nameForAdding is nullable, so a stored null
                // simply stays null.
                __nameForAdding = savedStateHandle["nameForAdding"]
            } else {
                __nameForAdding = null
            }
            val __isFromQuickView : Boolean?
            if (savedStateHandle.contains("isFromQuickView")) {
                __isFromQuickView = savedStateHandle["isFromQuickView"]
                // isFromQuickView is optional, yet an explicit null is still rejected, while a
                // missing key falls back to false below.
                if (__isFromQuickView == null) {
                    throw
                            IllegalArgumentException("Argument \"isFromQuickView\" of type boolean does not support null values")
                }
            } else {
                __isFromQuickView = false
            }
            return ThExerciseFragmentArgs(__thExerciseId, __selectionMode, __nameForAdding,
                    __isFromQuickView)
        }
    }
}
