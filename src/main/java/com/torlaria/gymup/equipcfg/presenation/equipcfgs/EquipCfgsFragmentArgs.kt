/*
 * Holds the Long wExerciseId argument of the configuration list screen and converts it to and from
 * a Bundle or a SavedStateHandle under the key "wExerciseId". Each to method returns a new
 * container. Each from factory requires the key and throws IllegalArgumentException when it is
 * missing, so the caller must always supply the exercise id.
 */
package com.torlaria.gymup.equipcfg.presenation.equipcfgs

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
      bundle.classLoader = EquipCfgsFragmentArgs::class.java.classLoader
      val __wExerciseId : Long
      // A bare getLong would yield 0 for a missing key, so the key's presence is verified first.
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
        // A present key may still map to null in a SavedStateHandle, and that null is rejected
        // because the property is a non-null Long.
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
