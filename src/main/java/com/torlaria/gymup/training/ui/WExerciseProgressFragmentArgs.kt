/*
 * Holds the navigation arguments for the exercise progress screen and converts them to and from a
 * Bundle or a SavedStateHandle. The keys are "thExerciseId", "inResultScreenMode" and "landmark".
 * thExerciseId is required, while the other two fall back to false and null when their key is
 * absent. The to* methods write all three keys, so converting out and reading back gives equal
 * values. The readers throw IllegalArgumentException when the required id is missing.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WExerciseProgressFragmentArgs(
  val thExerciseId: Long,
  val inResultScreenMode: Boolean = false,
  val landmark: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("thExerciseId", this.thExerciseId)
    result.putBoolean("inResultScreenMode", this.inResultScreenMode)
    result.putString("landmark", this.landmark)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("thExerciseId", this.thExerciseId)
    result.set("inResultScreenMode", this.inResultScreenMode)
    result.set("landmark", this.landmark)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WExerciseProgressFragmentArgs {
      bundle.classLoader = WExerciseProgressFragmentArgs::class.java.classLoader
      val __thExerciseId : Long
      // Only the key's presence is checked. If the key holds a value of another type,
      // Bundle.getLong returns 0 rather than failing.
      if (bundle.containsKey("thExerciseId")) {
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
      val __landmark : String?
      if (bundle.containsKey("landmark")) {
        // A key that is present but holds null gives null, the same as an absent key.
        __landmark = bundle.getString("landmark")
      } else {
        __landmark = null
      }
      return WExerciseProgressFragmentArgs(__thExerciseId, __inResultScreenMode, __landmark)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WExerciseProgressFragmentArgs {
      val __thExerciseId : Long?
      if (savedStateHandle.contains("thExerciseId")) {
        // SavedStateHandle stores boxed values, so a key can be present with a null value. That is
        // rejected for the non-null Long and Boolean, but allowed for landmark below.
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
        // Absent means false, which matches the constructor default and fromBundle.
        __inResultScreenMode = false
      }
      val __landmark : String?
      if (savedStateHandle.contains("landmark")) {
        __landmark = savedStateHandle["landmark"]
      } else {
        __landmark = null
      }
      return WExerciseProgressFragmentArgs(__thExerciseId, __inResultScreenMode, __landmark)
    }
  }
}
