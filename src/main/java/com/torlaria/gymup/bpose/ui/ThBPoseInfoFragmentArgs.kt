/*
 * Carries the one required argument of the pose info screen, a Long under the key "thBPoseId", and
 * moves it into and out of a Bundle or a SavedStateHandle. The same key string is used by all four
 * conversions, so a rename must touch every one. Both readers throw IllegalArgumentException when
 * the key is absent, because there is no default value.
 */
package com.torlaria.gymup.bpose.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThBPoseInfoFragmentArgs(
  public val thBPoseId: Long
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("thBPoseId", this.thBPoseId)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("thBPoseId", this.thBPoseId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ThBPoseInfoFragmentArgs {
      // Sets the class loader on the bundle before it is read.
      bundle.setClassLoader(ThBPoseInfoFragmentArgs::class.java.classLoader)
      val __thBPoseId : Long
      if (bundle.containsKey("thBPoseId")) {
        __thBPoseId = bundle.getLong("thBPoseId")
      } else {
        throw IllegalArgumentException("Required argument \"thBPoseId\" is missing and does not have an android:defaultValue")
      }
      return ThBPoseInfoFragmentArgs(__thBPoseId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThBPoseInfoFragmentArgs {
      val __thBPoseId : Long?
      if (savedStateHandle.contains("thBPoseId")) {
        __thBPoseId = savedStateHandle["thBPoseId"]
        // A key that is present but holds null is rejected, because thBPoseId is a non-null Long.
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
