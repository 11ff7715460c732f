/*
 * Carries the three long navigation arguments of the photo info screen, and converts them to and
 * from a Bundle or a SavedStateHandle under the keys bPhotoId, fixTime and thBPoseId. The to*
 * methods write all three values. The from* factories read them back and throw
 * IllegalArgumentException when any key is absent. As a result, a round trip through either form
 * yields an equal object.
 */
package com.torlaria.gymup.bphoto.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class BPhotoInfoAeFragmentArgs(
        val bPhotoId: Long,
        val fixTime: Long,
        val thBPoseId: Long
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("bPhotoId", this.bPhotoId)
    result.putLong("fixTime", this.fixTime)
    result.putLong("thBPoseId", this.thBPoseId)
    return result
  }

  /**
   * Stores the values boxed as Long under the same keys that fromSavedStateHandle reads back.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("bPhotoId", this.bPhotoId)
    result.set("fixTime", this.fixTime)
    result.set("thBPoseId", this.thBPoseId)
    return result
  }

  companion object {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun fromBundle(bundle: Bundle): BPhotoInfoAeFragmentArgs {
      // Set before any key is read, so that unparcelling uses this class's loader.
      bundle.classLoader = BPhotoInfoAeFragmentArgs::class.java.classLoader
      // Keys are checked one at a time in declaration order, so when several keys are missing the
      // error names bPhotoId first.
      val __bPhotoId : Long
      if (bundle.containsKey("bPhotoId")) {
        // getLong is only reached once the key is known to be present, so its 0 fallback for an
        // absent key never stands in for a real value.
        __bPhotoId = bundle.getLong("bPhotoId")
      } else {
        throw IllegalArgumentException("Required argument \"bPhotoId\" is missing and does not have an android:defaultValue")
      }
      val __fixTime : Long
      if (bundle.containsKey("fixTime")) {
        __fixTime = bundle.getLong("fixTime")
      } else {
        throw IllegalArgumentException("Required argument \"fixTime\" is missing and does not have an android:defaultValue")
      }
      val __thBPoseId : Long
      if (bundle.containsKey("thBPoseId")) {
        __thBPoseId = bundle.getLong("thBPoseId")
      } else {
        throw IllegalArgumentException("Required argument \"thBPoseId\" is missing and does not have an android:defaultValue")
      }
      return BPhotoInfoAeFragmentArgs(__bPhotoId, __fixTime, __thBPoseId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        BPhotoInfoAeFragmentArgs {
      // Unlike a Bundle, a SavedStateHandle can hold null under a present key, so presence and
      // non-null are checked separately, and either failure throws.
      val __bPhotoId : Long?
      if (savedStateHandle.contains("bPhotoId")) {
        __bPhotoId = savedStateHandle["bPhotoId"]
        if (__bPhotoId == null) {
          throw IllegalArgumentException("Argument \"bPhotoId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"bPhotoId\" is missing and does not have an android:defaultValue")
      }
      val __fixTime : Long?
      if (savedStateHandle.contains("fixTime")) {
        __fixTime = savedStateHandle["fixTime"]
        if (__fixTime == null) {
          throw IllegalArgumentException("Argument \"fixTime\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"fixTime\" is missing and does not have an android:defaultValue")
      }
      val __thBPoseId : Long?
      if (savedStateHandle.contains("thBPoseId")) {
        __thBPoseId = savedStateHandle["thBPoseId"]
        if (__thBPoseId == null) {
          throw IllegalArgumentException("Argument \"thBPoseId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thBPoseId\" is missing and does not have an android:defaultValue")
      }
      return BPhotoInfoAeFragmentArgs(__bPhotoId, __fixTime, __thBPoseId)
    }
  }
}
