/*
 * Carries one required navigation argument, the long thBPoseId, and converts it to and from a
 * Bundle and a SavedStateHandle under the same key "thBPoseId". Both factory methods throw
 * IllegalArgumentException when the key is absent, so every caller has to supply it.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphotos

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class BPhotosFragmentArgs(
    val thBPoseId: Long,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("thBPoseId", this.thBPoseId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("thBPoseId", this.thBPoseId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BPhotosFragmentArgs {
            // The class loader is set before reading so the bundle unparcels its contents with
            // this class's loader.
            bundle.classLoader = BPhotosFragmentArgs::class.java.classLoader
            val __thBPoseId : Long
            // getLong returns 0 for a missing key, so presence is checked first to tell a missing
            // key apart from a real 0.
            if (bundle.containsKey("thBPoseId")) {
                __thBPoseId = bundle.getLong("thBPoseId")
            } else {
                throw IllegalArgumentException("Required argument \"thBPoseId\" is missing and does not have an android:defaultValue")
            }
            return BPhotosFragmentArgs(__thBPoseId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): BPhotosFragmentArgs {
            val __thBPoseId : Long?
            if (savedStateHandle.contains("thBPoseId")) {
                // The handle stores nullable objects, so an explicit null under the key is
                // rejected just as a missing key is.
                __thBPoseId = savedStateHandle["thBPoseId"]
                if (__thBPoseId == null) {
                    throw IllegalArgumentException("Argument \"thBPoseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thBPoseId\" is missing and does not have an android:defaultValue")
            }
            return BPhotosFragmentArgs(__thBPoseId)
        }
    }
}
