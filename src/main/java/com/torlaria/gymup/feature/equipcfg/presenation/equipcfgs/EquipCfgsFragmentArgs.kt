/*
 * Moves the single wExerciseId navigation argument into and out of a Bundle or a SavedStateHandle
 * under the key "wExerciseId". The writers store the value as is. The readers throw
 * IllegalArgumentException if the key is missing, since no default exists.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfgs

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class EquipCfgsFragmentArgs(
  val wExerciseId: Long
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("wExerciseId", this.wExerciseId)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("wExerciseId", this.wExerciseId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): EquipCfgsFragmentArgs {
      // Sets the bundle's class loader for unparcelling before the id is read.
      bundle.classLoader = EquipCfgsFragmentArgs::class.java.classLoader
      val __wExerciseId : Long
      // The key is checked first because getLong would silently return 0 for a missing key.
      if (bundle.containsKey("wExerciseId")) {
        __wExerciseId = bundle.getLong("wExerciseId")
      } else {
        throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
      }
      return EquipCfgsFragmentArgs(__wExerciseId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EquipCfgsFragmentArgs {
      val __wExerciseId : Long?
      if (savedStateHandle.contains("wExerciseId")) {
        __wExerciseId = savedStateHandle["wExerciseId"]
        // A stored null is refused, since the id must be a non-null Long.
        if (__wExerciseId == null) {
          throw IllegalArgumentException("Argument \"wExerciseId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
      }
      return EquipCfgsFragmentArgs(__wExerciseId)
    }
  }
}
