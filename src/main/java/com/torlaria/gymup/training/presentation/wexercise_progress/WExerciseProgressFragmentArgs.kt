/*
 * Converts the three arguments of this screen between a data class, a Bundle and a
 * SavedStateHandle, using the same three keys in each direction. The to-methods write all three
 * values every time, so a null landmark is stored as an entry with a null value. The from-methods
 * throw IllegalArgumentException when thExerciseId is absent, and use false and null for the other
 * two, the same defaults as the constructor. A round trip through either container therefore gives
 * back an equal instance.
 */
package com.torlaria.gymup.training.presentation.wexercise_progress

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
      // The class loader is set before the first containsKey call, which is the first read of the
      // bundle's contents.
      bundle.classLoader = WExerciseProgressFragmentArgs::class.java.classLoader
      val __thExerciseId : Long
      // The key is checked first because getLong returns 0 for a missing key, and that could not
      // be told apart from a real id of 0.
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
        __thExerciseId = savedStateHandle["thExerciseId"]
        // A SavedStateHandle can hold an explicit null under a key, which a Bundle Long cannot.
        // Since the field is a non-null Long, that null is rejected here instead of being unboxed.
        if (__thExerciseId == null) {
          throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
      }
      val __inResultScreenMode : Boolean?
      if (savedStateHandle.contains("inResultScreenMode")) {
        __inResultScreenMode = savedStateHandle["inResultScreenMode"]
        // The flag gets the same null check as the id; only a missing key falls back to false.
        if (__inResultScreenMode == null) {
          throw IllegalArgumentException("Argument \"inResultScreenMode\" of type boolean does not support null values")
        }
      } else {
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
