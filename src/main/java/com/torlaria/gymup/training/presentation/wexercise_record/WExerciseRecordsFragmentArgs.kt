/*
 * Converts the two arguments of this screen, a required thExerciseId and an optional
 * inResultScreenMode flag, between this data class, a Bundle and a SavedStateHandle, under
 * matching keys. Writing always stores both values. Reading throws IllegalArgumentException when
 * thExerciseId is missing, while a missing flag becomes false, the same default the constructor
 * uses.
 */
package com.torlaria.gymup.training.presentation.wexercise_record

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

  /**
   * This uses the same keys as toBundle, so fromSavedStateHandle reads back an equal instance.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("thExerciseId", this.thExerciseId)
    result.set("inResultScreenMode", this.inResultScreenMode)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WExerciseRecordsFragmentArgs {
      // The class loader is set before any containsKey call reads the bundle.
      bundle.classLoader = WExerciseRecordsFragmentArgs::class.java.classLoader
      val __thExerciseId : Long
      // The key is checked first because getLong returns 0 for an absent key, and that cannot be
      // told apart from a real id of 0.
      if (bundle.containsKey("thExerciseId")) {
        __thExerciseId = bundle.getLong("thExerciseId")
      } else {
        throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
      }
      val __inResultScreenMode : Boolean
      // For example, a bundle holding only thExerciseId = 5 gives WExerciseRecordsFragmentArgs(5,
      // false).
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
        // The generic get returns a nullable value. A stored null is rejected below because the
        // field is a non-null Long and cannot take it.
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
        // A key that is present with a null value is an error, while a key that is missing falls
        // back to false.
        if (__inResultScreenMode == null) {
          throw IllegalArgumentException("Argument \"inResultScreenMode\" of type boolean does not support null values")
        }
      } else {
        __inResultScreenMode = false
      }
      return WExerciseRecordsFragmentArgs(__thExerciseId, __inResultScreenMode)
    }
  }
}
