/*
 * Carries the one required navigation argument, thBPoseId, and converts it to and from a Bundle or
 * a SavedStateHandle under the key "thBPoseId". The two factory methods throw
 * IllegalArgumentException when the key is absent, so the id must be put before it is read back.
 */
package com.torlaria.gymup.th_bpose.presentation.thbpose_ae

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThBPoseInfoAeFragmentArgs(
    val thBPoseId: Long
) : NavArgs {
    fun toBundle(): Bundle {
        return Bundle().apply {
            putLong("thBPoseId", this@ThBPoseInfoAeFragmentArgs.thBPoseId)
        }
    }

    fun toSavedStateHandle(): SavedStateHandle {
        return SavedStateHandle().apply {
            set("thBPoseId", this@ThBPoseInfoAeFragmentArgs.thBPoseId)
        }
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ThBPoseInfoAeFragmentArgs {
            bundle.classLoader = ThBPoseInfoAeFragmentArgs::class.java.classLoader
            val __thBPoseId : Long
            // A missing key fails instead of defaulting, because getLong would otherwise quietly
            // return 0.
            if (bundle.containsKey("thBPoseId")) {
                __thBPoseId = bundle.getLong("thBPoseId")
            } else {
                throw IllegalArgumentException("Required argument \"thBPoseId\" is missing and does not have an android:defaultValue")
            }
            return ThBPoseInfoAeFragmentArgs(__thBPoseId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThBPoseInfoAeFragmentArgs {
            val __thBPoseId : Long?
            if (savedStateHandle.contains("thBPoseId")) {
                __thBPoseId = savedStateHandle["thBPoseId"]
                // The handle can hold an explicit null under the key, but a Long id cannot be
                // null, so that case fails too.
                if (__thBPoseId == null) {
                    throw IllegalArgumentException("Argument \"thBPoseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thBPoseId\" is missing and does not have an android:defaultValue")
            }
            return ThBPoseInfoAeFragmentArgs(__thBPoseId)
        }
    }
}
