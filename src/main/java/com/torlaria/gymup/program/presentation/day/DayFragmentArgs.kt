/*
 * Holds the one required navigation argument, dayId, and converts it to and from a Bundle or a
 * SavedStateHandle under the key "dayId". Both factory methods throw IllegalArgumentException when
 * the key is absent. The handle path also throws when the stored value is null.
 */
package com.torlaria.gymup.program.presentation.day

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class DayFragmentArgs(
  val dayId: Long
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("dayId", this.dayId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result["dayId"] = this.dayId
    return result
  }

  companion object {
    @JvmStatic
    @JvmName("fromBundle")
    fun fromBundle(bundle: Bundle): DayFragmentArgs {
      bundle.classLoader = DayFragmentArgs::class.java.classLoader
      val __dayId : Long
      // A key check is needed because getLong returns 0 for a missing key, and that could not be
      // told apart from a real id of 0.
      if (bundle.containsKey("dayId")) {
        __dayId = bundle.getLong("dayId")
      } else {
        throw IllegalArgumentException("Required argument \"dayId\" is missing and does not have an android:defaultValue")
      }
      return DayFragmentArgs(__dayId)
    }

    @JvmStatic
    @JvmName("fromSavedStateHandle")
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DayFragmentArgs {
      val __dayId : Long?
      if (savedStateHandle.contains("dayId")) {
        // Read as a nullable Long, because the handle may hold null under the key.
        __dayId = savedStateHandle["dayId"]
        if (__dayId == null) {
          throw IllegalArgumentException("Argument \"dayId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"dayId\" is missing and does not have an android:defaultValue")
      }
      return DayFragmentArgs(__dayId)
    }
  }
}
