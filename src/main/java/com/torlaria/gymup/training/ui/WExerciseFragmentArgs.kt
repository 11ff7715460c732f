/*
 * Argument holder for a screen that takes one required Long, wExerciseId. It converts both ways
 * between the data class and either a Bundle or a SavedStateHandle. The same key string appears in
 * all four methods and must stay identical for a round trip to succeed.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class WExerciseFragmentArgs(
  public val wExerciseId: Long
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("wExerciseId", this.wExerciseId)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("wExerciseId", this.wExerciseId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): WExerciseFragmentArgs {
      bundle.setClassLoader(WExerciseFragmentArgs::class.java.classLoader)
      val __wExerciseId : Long
      // Presence is checked first because getLong returns 0 for a missing key, which would look
      // the same as a real id of 0.
      if (bundle.containsKey("wExerciseId")) {
        __wExerciseId = bundle.getLong("wExerciseId")
      } else {
        throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
      }
      return WExerciseFragmentArgs(__wExerciseId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WExerciseFragmentArgs {
      val __wExerciseId : Long?
      if (savedStateHandle.contains("wExerciseId")) {
        __wExerciseId = savedStateHandle["wExerciseId"]
        // An explicit null is rejected rather than defaulted, because the property is a non-null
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
