/*
 * Holds the two required arguments of the day add/edit screen and converts them to and from a
 * Bundle or SavedStateHandle under the keys "dayId" and "programId". Neither key has a default.
 * Reading a source without either key throws IllegalArgumentException.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class DayInfoAeFragmentArgs(
  val dayId: Long,
  val programId: Long
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("dayId", this.dayId)
    result.putLong("programId", this.programId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("dayId", this.dayId)
    result.set("programId", this.programId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): DayInfoAeFragmentArgs {
      // The class loader is set on the bundle before any value is read.
      bundle.classLoader = DayInfoAeFragmentArgs::class.java.classLoader
      val __dayId : Long
      // Bundle.getLong returns 0 for an absent key, so checking the key first separates a missing
      // argument from a stored 0.
      if (bundle.containsKey("dayId")) {
        __dayId = bundle.getLong("dayId")
      } else {
        throw IllegalArgumentException("Required argument \"dayId\" is missing and does not have an android:defaultValue")
      }
      val __programId : Long
      if (bundle.containsKey("programId")) {
        __programId = bundle.getLong("programId")
      } else {
        throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
      }
      return DayInfoAeFragmentArgs(__dayId, __programId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DayInfoAeFragmentArgs {
      val __dayId : Long?
      if (savedStateHandle.contains("dayId")) {
        // A SavedStateHandle can hold the key with a null value, and that case is rejected on its
        // own.
        __dayId = savedStateHandle["dayId"]
        if (__dayId == null) {
          throw IllegalArgumentException("Argument \"dayId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"dayId\" is missing and does not have an android:defaultValue")
      }
      val __programId : Long?
      if (savedStateHandle.contains("programId")) {
        __programId = savedStateHandle["programId"]
        if (__programId == null) {
          throw IllegalArgumentException("Argument \"programId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
      }
      // After the null checks both values are non-null Longs.
      return DayInfoAeFragmentArgs(__dayId, __programId)
    }
  }
}
