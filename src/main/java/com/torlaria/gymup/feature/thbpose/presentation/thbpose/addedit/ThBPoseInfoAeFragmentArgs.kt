/*
 * Holds the single required thBPoseId navigation argument and converts it to and from a Bundle or
 * a SavedStateHandle under the key "thBPoseId". Both readers throw IllegalArgumentException when
 * the key is absent, because the argument has no default. The writers and the readers must use the
 * same key string.
 */
package com.torlaria.gymup.feature.thbpose.presentation.thbpose.addedit

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThBPoseInfoAeFragmentArgs(
  val thBPoseId: Long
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
    fun fromBundle(bundle: Bundle): ThBPoseInfoAeFragmentArgs {
      bundle.classLoader = ThBPoseInfoAeFragmentArgs::class.java.classLoader
      val __thBPoseId : Long
      // Presence is checked first because getLong returns 0 for a missing key, and a missing
      // argument must not quietly become id 0.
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
        // The key can be present but still map to null, and a Long id cannot hold null, so that
        // case is rejected as well.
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
