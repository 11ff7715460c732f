/*
 * Holds the navigation arguments for the exercise records screen and converts them to and from a
 * Bundle or a SavedStateHandle under the keys "thExerciseId" and "inResultScreenMode".
 * thExerciseId must be present, and inResultScreenMode defaults to false when its key is absent.
 * The to* methods always write both keys, so reading back their output restores the same values.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WExerciseRecordsFragmentArgs(
  val thExerciseId: Long,
  val inResultScreenMode: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("thExerciseId", this.thExerciseId)
    result.putBoolean("inResultScreenMode", this.inResultScreenMode)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("thExerciseId", this.thExerciseId)
    result.set("inResultScreenMode", this.inResultScreenMode)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WExerciseRecordsFragmentArgs {
      // The class loader is set before any read, so values that need it can be unparcelled. The
      // values here are only a long and a boolean.
      bundle.classLoader = WExerciseRecordsFragmentArgs::class.java.classLoader
      val __thExerciseId : Long
      if (bundle.containsKey("thExerciseId")) {
        // Bundle.getLong returns 0 when the key holds a non-long value, so a wrongly typed id is
        // not detected here.
        __thExerciseId = bundle.getLong("thExerciseId")
      } else {
        throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
      }
      val __inResultScreenMode : Boolean
      if (bundle.containsKey("inResultScreenMode")) {
        __inResultScreenMode = bundle.getBoolean("inResultScreenMode")
      } else {
        __inResultScreenMode = false
      }
      return WExerciseRecordsFragmentArgs(__thExerciseId, __inResultScreenMode)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WExerciseRecordsFragmentArgs {
      val __thExerciseId : Long?
      if (savedStateHandle.contains("thExerciseId")) {
        // A present key with a null value is rejected, since the id is a non-null Long. An absent
        // key fails with the "missing" message below instead.
        __thExerciseId = savedStateHandle["thExerciseId"]
        if (__thExerciseId == null) {
          throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
      }
      val __inResultScreenMode : Boolean?
      if (savedStateHandle.contains("inResultScreenMode")) {
        __inResultScreenMode = savedStateHandle["inResultScreenMode"]
        if (__inResultScreenMode == null) {
          throw IllegalArgumentException("Argument \"inResultScreenMode\" of type boolean does not support null values")
        }
      } else {
        // Falls back to false, the same default used by the constructor and fromBundle.
        __inResultScreenMode = false
      }
      return WExerciseRecordsFragmentArgs(__thExerciseId, __inResultScreenMode)
    }
  }
}
