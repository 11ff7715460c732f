/*
 * Holds the single required wExerciseId navigation argument and converts it to and from a Bundle
 * or a SavedStateHandle under the key "wExerciseId". Both readers throw IllegalArgumentException
 * when the key is absent, because the argument has no default.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WExerciseFragmentArgs(
  val wExerciseId: Long
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("wExerciseId", this.wExerciseId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("wExerciseId", this.wExerciseId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WExerciseFragmentArgs {
      // The class loader is set before reading, because unparcelling a Bundle can need it.
      bundle.classLoader = WExerciseFragmentArgs::class.java.classLoader
      val __wExerciseId : Long
      // Presence is checked first because getLong returns 0 for a missing key, which would look
      // like a real id of 0.
      if (bundle.containsKey("wExerciseId")) {
        __wExerciseId = bundle.getLong("wExerciseId")
      } else {
        throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
      }
      return WExerciseFragmentArgs(__wExerciseId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WExerciseFragmentArgs {
      val __wExerciseId : Long?
      if (savedStateHandle.contains("wExerciseId")) {
        __wExerciseId = savedStateHandle["wExerciseId"]
        // A SavedStateHandle can hold null under a present key, so presence and non-null are
        // checked separately.
        if (__wExerciseId == null) {
          throw IllegalArgumentException("Argument \"wExerciseId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
      }
      return WExerciseFragmentArgs(__wExerciseId)
    }
  }
}
