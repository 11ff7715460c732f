/*
 * Holds the screen's two navigation arguments and converts them to and from a Bundle or a
 * SavedStateHandle. Writers and readers use the same key strings, so renaming a key on one side
 * breaks the round trip. Both readers treat each argument as required. They throw
 * IllegalArgumentException when a key is absent or its stored value is null.
 */
package com.torlaria.gymup.feature.muscleanalyzer.presentation

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class MuscleAnalyzeFragmentArgs(
    val thExIds: LongArray,
    val showBackView: Boolean,
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // The key strings here must match those read in fromBundle.
        result.putLongArray("thExIds", this.thExIds)
        result.putBoolean("showBackView", this.showBackView)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("thExIds", this.thExIds)
        result.set("showBackView", this.showBackView)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MuscleAnalyzeFragmentArgs {
            // Sets this class's loader on the bundle before any value is read from it.
            bundle.classLoader = MuscleAnalyzeFragmentArgs::class.java.classLoader
            val __thExIds : LongArray?
            if (bundle.containsKey("thExIds")) {
                // A key that is present but holds null is rejected just like a missing key, so
                // thExIds is never null in the result.
                __thExIds = bundle.getLongArray("thExIds")
                if (__thExIds == null) {
                    throw IllegalArgumentException("Argument \"thExIds\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thExIds\" is missing and does not have an android:defaultValue")
            }
            val __showBackView : Boolean
            if (bundle.containsKey("showBackView")) {
                // getBoolean returns a primitive, so unlike thExIds there is no null case to
                // reject here.
                __showBackView = bundle.getBoolean("showBackView")
            } else {
                throw IllegalArgumentException("Required argument \"showBackView\" is missing and does not have an android:defaultValue")
            }
            return MuscleAnalyzeFragmentArgs(__thExIds, __showBackView)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MuscleAnalyzeFragmentArgs {
            val __thExIds : LongArray?
            if (savedStateHandle.contains("thExIds")) {
                // Reads by key with the type taken from __thExIds; a stored null is rejected
                // below, matching fromBundle.
                __thExIds = savedStateHandle["thExIds"]
                if (__thExIds == null) {
                    throw IllegalArgumentException("Argument \"thExIds\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thExIds\" is missing and does not have an android:defaultValue")
            }
            val __showBackView : Boolean?
            if (savedStateHandle.contains("showBackView")) {
                // The handle stores boxed values, so unlike the Bundle path a null Boolean is
                // possible. It must be rejected before the constructor call.
                __showBackView = savedStateHandle["showBackView"]
                if (__showBackView == null) {
                    throw IllegalArgumentException("Argument \"showBackView\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"showBackView\" is missing and does not have an android:defaultValue")
            }
            return MuscleAnalyzeFragmentArgs(__thExIds, __showBackView)
        }
    }
}
