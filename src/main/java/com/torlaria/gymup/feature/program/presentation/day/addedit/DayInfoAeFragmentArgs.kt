/*
 * Carries the two required long arguments of the day add/edit screen, dayId and programId, and
 * converts them to and from a Bundle or a SavedStateHandle. Both directions use the same string
 * keys, "dayId" and "programId", so a value written by toBundle or toSavedStateHandle reads back
 * through the matching from method into an equal object. Reading never falls back to a default: an
 * absent key, or a null in the handle, throws IllegalArgumentException.
 */
package com.torlaria.gymup.feature.program.presentation.day.addedit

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
    result["dayId"] = this.dayId
    result["programId"] = this.programId
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): DayInfoAeFragmentArgs {
      bundle.classLoader = DayInfoAeFragmentArgs::class.java.classLoader
      val __dayId : Long
      // The key check is needed because getLong returns 0 for an absent key, so a missing dayId
      // would otherwise quietly become day 0.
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
        __dayId = savedStateHandle["dayId"]
        // A handle can hold the key mapped to null, which a non-null Long field cannot take, so
        // that case is rejected separately from the absent key.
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
      return DayInfoAeFragmentArgs(__dayId, __programId)
    }
  }
}
