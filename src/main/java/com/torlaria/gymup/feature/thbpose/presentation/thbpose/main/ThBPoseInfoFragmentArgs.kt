/*
 * Carries the one required pose id argument for the pose info screen and converts it to and from a
 * Bundle and a SavedStateHandle. Every direction uses the key "thBPoseId", so the writer and
 * reader must keep the same key.
 */
package com.torlaria.gymup.feature.thbpose.presentation.thbpose.main

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThBPoseInfoFragmentArgs(
    val thBPoseId: Long
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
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
        fun fromBundle(bundle: Bundle): ThBPoseInfoFragmentArgs {
            bundle.setClassLoader(ThBPoseInfoFragmentArgs::class.java.classLoader)
            val __thBPoseId : Long
            // A missing key fails fast instead of taking a default, because the argument has none;
            // getLong alone would quietly return 0 for an absent key.
            if (bundle.containsKey("thBPoseId")) {
                __thBPoseId = bundle.getLong("thBPoseId")
            } else {
                throw IllegalArgumentException("Required argument \"thBPoseId\" is missing and does not have an android:defaultValue")
            }
            return ThBPoseInfoFragmentArgs(__thBPoseId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThBPoseInfoFragmentArgs {
            val __thBPoseId : Long?
            if (savedStateHandle.contains("thBPoseId")) {
                __thBPoseId = savedStateHandle["thBPoseId"]
                // A SavedStateHandle can hold an explicit null under a present key, so checking
                // presence is not enough; a long argument rejects null.
                if (__thBPoseId == null) {
                    throw IllegalArgumentException("Argument \"thBPoseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thBPoseId\" is missing and does not have an android:defaultValue")
            }
            return ThBPoseInfoFragmentArgs(__thBPoseId)
        }
    }
}
