/*
 * Carries the exercise-list screen's three navigation arguments and converts them to and from a
 * Bundle or a SavedStateHandle, using the same string keys in both directions. The fromBundle and
 * fromSavedStateHandle factories read those keys back and throw IllegalArgumentException when
 * destThExerciseId is absent. When they are absent, selectionMode falls back to false and
 * importGuid to null, so renaming a key on one side breaks round trips.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThExercisesFragmentArgs(
  val destThExerciseId: Long,
  val selectionMode: Boolean = false,
  val importGuid: String? = null
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("destThExerciseId", this.destThExerciseId)
    result.putBoolean("selectionMode", this.selectionMode)
    // putString stores a null importGuid under the key, so fromBundle later finds the key present
    // and reads back null.
    result.putString("importGuid", this.importGuid)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("destThExerciseId", this.destThExerciseId)
    result.set("selectionMode", this.selectionMode)
    result.set("importGuid", this.importGuid)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ThExercisesFragmentArgs {
      bundle.setClassLoader(ThExercisesFragmentArgs::class.java.getClassLoader())
      val __destThExerciseId : Long
      // Only the key's presence is checked; if the key holds a value of another type, getLong
      // returns 0 instead of failing.
      if (bundle.containsKey("destThExerciseId")) {
        __destThExerciseId = bundle.getLong("destThExerciseId")
      } else {
        throw IllegalArgumentException("Required argument \"destThExerciseId\" is missing and does not have an android:defaultValue")
      }
      val __selectionMode : Boolean
      if (bundle.containsKey("selectionMode")) {
        __selectionMode = bundle.getBoolean("selectionMode")
      } else {
        __selectionMode = false
      }
      val __importGuid : String?
      if (bundle.containsKey("importGuid")) {
        __importGuid = bundle.getString("importGuid")
      } else {
        __importGuid = null
      }
      return ThExercisesFragmentArgs(__destThExerciseId, __selectionMode, __importGuid)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThExercisesFragmentArgs {
      val __destThExerciseId : Long?
      if (savedStateHandle.contains("destThExerciseId")) {
        // The key can exist with a null value, and since destThExerciseId cannot be null, that
        // case is rejected instead of defaulted.
        __destThExerciseId = savedStateHandle["destThExerciseId"]
        if (__destThExerciseId == null) {
          throw IllegalArgumentException("Argument \"destThExerciseId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"destThExerciseId\" is missing and does not have an android:defaultValue")
      }
      val __selectionMode : Boolean?
      if (savedStateHandle.contains("selectionMode")) {
        __selectionMode = savedStateHandle["selectionMode"]
        // A missing key defaults to false, but a key stored with null throws.
        if (__selectionMode == null) {
          throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
        }
      } else {
        __selectionMode = false
      }
      val __importGuid : String?
      if (savedStateHandle.contains("importGuid")) {
        // importGuid accepts null whether the key is missing or holds null, so no null check
        // follows.
        __importGuid = savedStateHandle["importGuid"]
      } else {
        __importGuid = null
      }
      return ThExercisesFragmentArgs(__destThExerciseId, __selectionMode, __importGuid)
    }
  }
}
