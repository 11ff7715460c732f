/*
 * Holds the navigation arguments for the exercise history screen and converts them to and from a
 * Bundle or a SavedStateHandle. Both directions use the same four string keys. thExerciseId,
 * landmark and selectionMode are required, and reading them throws IllegalArgumentException when
 * the key is absent. inResultScreenMode falls back to false. landmark is the only value that may
 * be null, and the SavedStateHandle reader rejects a stored null for every other key.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.history

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * The keys written by toBundle and toSavedStateHandle must match those read by fromBundle and
 * fromSavedStateHandle, or the round trip fails.
 */
data class WExerciseHistoryFragmentArgs(
  val thExerciseId: Long,
  val landmark: String?,
  val selectionMode: Boolean,
  val inResultScreenMode: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("thExerciseId", this.thExerciseId)
    result.putString("landmark", this.landmark)
    result.putBoolean("selectionMode", this.selectionMode)
    result.putBoolean("inResultScreenMode", this.inResultScreenMode)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("thExerciseId", this.thExerciseId)
    result.set("landmark", this.landmark)
    result.set("selectionMode", this.selectionMode)
    result.set("inResultScreenMode", this.inResultScreenMode)
    return result
  }

  companion object {
    @Suppress("CanBeVal", "LocalVariableName")
    @JvmStatic
    fun fromBundle(bundle: Bundle): WExerciseHistoryFragmentArgs {
      bundle.setClassLoader(WExerciseHistoryFragmentArgs::class.java.classLoader)
      val __thExerciseId : Long
      if (bundle.containsKey("thExerciseId")) {
        // Bundle.getLong returns 0 if the key holds a value of another type, so only absence is
        // reported as an error.
        __thExerciseId = bundle.getLong("thExerciseId")
      } else {
        throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
      }
      val __landmark : String?
      if (bundle.containsKey("landmark")) {
        // A present key holding null is accepted and yields a null landmark; only a missing key
        // throws.
        __landmark = bundle.getString("landmark")
      } else {
        throw IllegalArgumentException("Required argument \"landmark\" is missing and does not have an android:defaultValue")
      }
      val __selectionMode : Boolean
      if (bundle.containsKey("selectionMode")) {
        __selectionMode = bundle.getBoolean("selectionMode")
      } else {
        throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
      }
      val __inResultScreenMode : Boolean
      if (bundle.containsKey("inResultScreenMode")) {
        __inResultScreenMode = bundle.getBoolean("inResultScreenMode")
      } else {
        // This matches the constructor default, so a bundle without this key still gives false.
        __inResultScreenMode = false
      }
      return WExerciseHistoryFragmentArgs(__thExerciseId, __landmark, __selectionMode, __inResultScreenMode)
    }

    @Suppress("CanBeVal", "LocalVariableName")
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        WExerciseHistoryFragmentArgs {
      // The locals are nullable because reading from a SavedStateHandle can yield null. The
      // explicit checks then turn a stored null into IllegalArgumentException for the non-null
      // types.
      val __thExerciseId : Long?
      if (savedStateHandle.contains("thExerciseId")) {
        __thExerciseId = savedStateHandle["thExerciseId"]
        if (__thExerciseId == null) {
          throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
      }
      val __landmark : String?
      if (savedStateHandle.contains("landmark")) {
        __landmark = savedStateHandle["landmark"]
      } else {
        throw IllegalArgumentException("Required argument \"landmark\" is missing and does not have an android:defaultValue")
      }
      val __selectionMode : Boolean?
      if (savedStateHandle.contains("selectionMode")) {
        __selectionMode = savedStateHandle["selectionMode"]
        if (__selectionMode == null) {
          throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
      }
      val __inResultScreenMode : Boolean?
      if (savedStateHandle.contains("inResultScreenMode")) {
        __inResultScreenMode = savedStateHandle["inResultScreenMode"]
        if (__inResultScreenMode == null) {
          throw IllegalArgumentException("Argument \"inResultScreenMode\" of type boolean does not support null values")
        }
      } else {
        // An absent key falls back to false, but a key that is present with null throws.
        __inResultScreenMode = false
      }
      // The earlier null checks let these nullable locals be passed as non-null constructor
      // arguments.
      return WExerciseHistoryFragmentArgs(__thExerciseId, __landmark, __selectionMode,
          __inResultScreenMode)
    }
  }
}
