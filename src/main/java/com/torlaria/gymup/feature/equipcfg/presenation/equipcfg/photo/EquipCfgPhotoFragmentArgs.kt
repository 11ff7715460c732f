/*
 * Moves the single equipCfgId navigation argument into and out of a Bundle or a SavedStateHandle,
 * always under the key "equipCfgId". toBundle and toSavedStateHandle write the value, and
 * fromBundle and fromSavedStateHandle read it back. Both readers throw IllegalArgumentException
 * when the key is absent, because the argument has no default value.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.photo

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class EquipCfgPhotoFragmentArgs(
  val equipCfgId: Long
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("equipCfgId", this.equipCfgId)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("equipCfgId", this.equipCfgId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EquipCfgPhotoFragmentArgs {
      // Sets the class loader the bundle uses when it unparcels its contents, before any value is
      // read.
      bundle.classLoader = EquipCfgPhotoFragmentArgs::class.java.classLoader
      val __equipCfgId : Long
      // The containsKey check is needed because getLong returns 0 for a missing key, which would
      // look the same as a real id of 0.
      if (bundle.containsKey("equipCfgId")) {
        __equipCfgId = bundle.getLong("equipCfgId")
      } else {
        throw IllegalArgumentException("Required argument \"equipCfgId\" is missing and does not have an android:defaultValue")
      }
      return EquipCfgPhotoFragmentArgs(__equipCfgId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EquipCfgPhotoFragmentArgs {
      val __equipCfgId : Long?
      if (savedStateHandle.contains("equipCfgId")) {
        __equipCfgId = savedStateHandle["equipCfgId"]
        // A key that is present but holds null is rejected separately, because the id is a
        // non-null Long.
        if (__equipCfgId == null) {
          throw IllegalArgumentException("Argument \"equipCfgId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"equipCfgId\" is missing and does not have an android:defaultValue")
      }
      return EquipCfgPhotoFragmentArgs(__equipCfgId)
    }
  }
}
