/*
 * Holds the single required wExerciseId navigation argument and converts it to and from a Bundle
 * or a SavedStateHandle under the same key.
 */
package com.torlaria.gymup.training.presentation.wexercise

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WExerciseFragmentArgs(
  val wExerciseId: Long
) : NavArgs {

  fun toBundle(): Bundle = Bundle().apply {
    this.putLong("wExerciseId", this@WExerciseFragmentArgs.wExerciseId)
  }

  fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
    this["wExerciseId"] = this@WExerciseFragmentArgs.wExerciseId
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WExerciseFragmentArgs {
      // Sets the class loader before reading so the bundle unparcels its contents with this
      // class's loader.
      bundle.classLoader = WExerciseFragmentArgs::class.java.classLoader
      val __wExerciseId : Long
      // The containsKey check is needed because getLong returns 0 for an absent key, which would
      // otherwise pass silently as an id.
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
        // A key that is present but holds null is rejected, because the argument is a non-null
        // Long.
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
