/*
 * Carries the arguments of the exercise screen as a Bundle or as a SavedStateHandle, using the
 * same four string keys in both. The to-methods write every field. The matching from-methods read
 * the fields back, throwing IllegalArgumentException when a required value is absent and filling
 * in defaults for the optional ones, so a round trip through either form gives back an equal
 * object.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercise

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * thExerciseId and selectionMode are required. nameForAdding defaults to null and isFromQuickView
 * defaults to false.
 */
data class ThExerciseFragmentArgs(
    val thExerciseId: Long,
    val selectionMode: Boolean,
    val nameForAdding: String? = null,
    val isFromQuickView: Boolean = false
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // A null name is still written under its key, so fromBundle finds the key and reads back
        // null.
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        // These keys must match the ones read in fromSavedStateHandle, or the required checks
        // there will throw.
        result.set("thExerciseId", this.thExerciseId)
        result.set("selectionMode", this.selectionMode)
        result.set("nameForAdding", this.nameForAdding)
        result.set("isFromQuickView", this.isFromQuickView)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ThExerciseFragmentArgs {
            // Sets the class loader the bundle uses to unpack its contents before any value is
            // read.
            bundle.setClassLoader(ThExerciseFragmentArgs::class.java.classLoader)
            val __thExerciseId : Long
            // getLong returns 0 for a missing key, so presence is checked first to tell an absent
            // id apart from a real id of 0.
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
            // A missing key and a stored null both end up as null here.
            val __nameForAdding : String?
            if (bundle.containsKey("nameForAdding")) {
                __nameForAdding = bundle.getString("nameForAdding")
            } else {
                __nameForAdding = null
            }
            val __isFromQuickView : Boolean
            // A missing flag falls back to false, which matches the constructor default.
            if (bundle.containsKey("isFromQuickView")) {
                __isFromQuickView = bundle.getBoolean("isFromQuickView")
            } else {
                __isFromQuickView = false
            }
            return ThExerciseFragmentArgs(__thExerciseId, __selectionMode, __nameForAdding,
                    __isFromQuickView)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThExerciseFragmentArgs {
            // This is nullable because the handle's get returns a nullable value, so a stored null
            // has to be rejected explicitly for this primitive field.
            val __thExerciseId : Long?
            if (savedStateHandle.contains("thExerciseId")) {
                __thExerciseId = savedStateHandle["thExerciseId"]
                // For example, a handle holding the key thExerciseId with a null value passes the
                // contains check but throws here.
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
                // Unlike the other fields, a stored null is accepted here, because the name is
                // optional.
                __nameForAdding = savedStateHandle["nameForAdding"]
            } else {
                __nameForAdding = null
            }
            val __isFromQuickView : Boolean?
            if (savedStateHandle.contains("isFromQuickView")) {
                __isFromQuickView = savedStateHandle["isFromQuickView"]
                if (__isFromQuickView == null) {
                    throw IllegalArgumentException("Argument \"isFromQuickView\" of type boolean does not support null values")
                }
            } else {
                // An absent flag defaults to false, the same as in fromBundle.
                __isFromQuickView = false
            }
            // Every path above either assigns a non-null value or throws, so the nullable locals
            // are smart-cast to non-null types here.
            return ThExerciseFragmentArgs(__thExerciseId, __selectionMode, __nameForAdding,
                    __isFromQuickView)
        }
    }
}
