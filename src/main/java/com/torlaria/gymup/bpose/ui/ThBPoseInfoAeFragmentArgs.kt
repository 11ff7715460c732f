/*
 * Holds the one required Long argument for a navigation destination and moves it in and out of a
 * Bundle or SavedStateHandle under the key "thBPoseId". Both writers and both readers use that
 * same key, so a round trip gives back an equal instance. Both readers throw
 * IllegalArgumentException if the key is absent, and the SavedStateHandle reader also throws if
 * the stored value is null.
 */
package com.torlaria.gymup.bpose.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThBPoseInfoAeFragmentArgs(
  val thBPoseId: Long
) : NavArgs {
  
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val __result = Bundle()
    __result.putLong("thBPoseId", this.thBPoseId)
    return __result
  }
  
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val __result = SavedStateHandle()
    __result.set("thBPoseId", this.thBPoseId)
    return __result
  }
  
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ThBPoseInfoAeFragmentArgs {
      // The class loader is set on the bundle before any value is read from it.
      bundle.classLoader = ThBPoseInfoAeFragmentArgs::class.java.classLoader
      val __thBPoseId : Long
      // The key is checked first because getLong returns 0 for a missing key, which would be
      // indistinguishable from a real id of 0.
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
        // A key that is present but maps to null is still rejected, because the constructor needs
        // a non-null Long.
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
