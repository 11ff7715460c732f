/*
 * Carries the single Long equipCfgId argument of the photo screen and moves it to and from a
 * Bundle or a SavedStateHandle under the key "equipCfgId". The to methods build a new container on
 * each call, and the companion factories read the same key back. The factories throw
 * IllegalArgumentException when the key is absent, so the sending and receiving sides must use the
 * identical key string.
 */
package com.torlaria.gymup.equipcfg.presenation.equipcfg_photo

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
      bundle.classLoader = EquipCfgPhotoFragmentArgs::class.java.classLoader
      val __equipCfgId : Long
      // Bundle.getLong returns 0 for a missing key, so presence is checked first; a missing
      // argument then fails instead of silently becoming id 0.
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
        // A SavedStateHandle can hold an explicit null under a present key, and the non-null Long
        // property cannot accept that value.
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
