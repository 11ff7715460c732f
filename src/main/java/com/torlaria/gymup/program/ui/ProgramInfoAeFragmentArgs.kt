/*
 * Carries the two long arguments a program info screen opens with, a program id and a compose
 * time, and converts them to and from a Bundle and a SavedStateHandle. The to-methods and
 * from-methods share the keys "programId" and "composeTime", so a round trip returns an equal
 * object. Each from-method fails with IllegalArgumentException if either key is missing, because
 * neither argument has a default.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ProgramInfoAeFragmentArgs(
  val programId: Long,
  val composeTime: Long
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("programId", this.programId)
    result.putLong("composeTime", this.composeTime)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("programId", this.programId)
    result.set("composeTime", this.composeTime)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ProgramInfoAeFragmentArgs {
      // The class loader is set before any read, so unparcelling uses this app's classes.
      bundle.classLoader = ProgramInfoAeFragmentArgs::class.java.classLoader
      val __programId : Long
      if (bundle.containsKey("programId")) {
        __programId = bundle.getLong("programId")
      } else {
        throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
      }
      val __composeTime : Long
      // This is checked with containsKey because getLong yields 0 for a missing key, and that 0
      // would otherwise read as a real compose time.
      if (bundle.containsKey("composeTime")) {
        __composeTime = bundle.getLong("composeTime")
      } else {
        throw IllegalArgumentException("Required argument \"composeTime\" is missing and does not have an android:defaultValue")
      }
      return ProgramInfoAeFragmentArgs(__programId, __composeTime)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ProgramInfoAeFragmentArgs {
      val __programId : Long?
      if (savedStateHandle.contains("programId")) {
        __programId = savedStateHandle["programId"]
        if (__programId == null) {
          throw IllegalArgumentException("Argument \"programId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
      }
      val __composeTime : Long?
      if (savedStateHandle.contains("composeTime")) {
        __composeTime = savedStateHandle["composeTime"]
        // A key that is present but holds null is rejected on its own, apart from a missing key,
        // because the constructor takes a non-null Long.
        if (__composeTime == null) {
          throw IllegalArgumentException("Argument \"composeTime\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"composeTime\" is missing and does not have an android:defaultValue")
      }
      return ProgramInfoAeFragmentArgs(__programId, __composeTime)
    }
  }
}
