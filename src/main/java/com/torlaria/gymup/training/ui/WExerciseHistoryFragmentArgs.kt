/*
 * Argument holder for the history screen, with four values: an exercise id, a nullable landmark
 * string, a selection-mode flag, and a result-screen flag that defaults to false. Instances go out
 * as a Bundle or a SavedStateHandle and come back through the matching factory. Both readers throw
 * IllegalArgumentException when any of the first three keys is absent. When inResultScreenMode is
 * absent, it falls back to false.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class WExerciseHistoryFragmentArgs(
  public val thExerciseId: Long,
  public val landmark: String?,
  public val selectionMode: Boolean,
  public val inResultScreenMode: Boolean = false
) : NavArgs {
  /**
   * All four keys are written, even when landmark is null, so the presence checks in fromBundle
   * pass on a round trip.
   */
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("thExerciseId", this.thExerciseId)
    result.putString("landmark", this.landmark)
    result.putBoolean("selectionMode", this.selectionMode)
    result.putBoolean("inResultScreenMode", this.inResultScreenMode)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("thExerciseId", this.thExerciseId)
    result.set("landmark", this.landmark)
    result.set("selectionMode", this.selectionMode)
    result.set("inResultScreenMode", this.inResultScreenMode)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): WExerciseHistoryFragmentArgs {
      bundle.setClassLoader(WExerciseHistoryFragmentArgs::class.java.classLoader)
      val __thExerciseId : Long
      // containsKey guards against getLong and getBoolean silently returning 0 or false for
      // missing keys.
      if (bundle.containsKey("thExerciseId")) {
        __thExerciseId = bundle.getLong("thExerciseId")
      } else {
        throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
      }
      // landmark must be present but may be null. A key stored with a null value passes
      // containsKey, and getString then yields null.
      val __landmark : String?
      if (bundle.containsKey("landmark")) {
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
      // This is the only optional key. A bundle holding just the three required keys gives
      // inResultScreenMode = false, matching the constructor default.
      val __inResultScreenMode : Boolean
      if (bundle.containsKey("inResultScreenMode")) {
        __inResultScreenMode = bundle.getBoolean("inResultScreenMode")
      } else {
        __inResultScreenMode = false
      }
      return WExerciseHistoryFragmentArgs(__thExerciseId, __landmark, __selectionMode,
          __inResultScreenMode)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WExerciseHistoryFragmentArgs {
      // Each non-null type is checked after reading, because the handle can report a present key
      // whose value is null.
      val __thExerciseId : Long?
      if (savedStateHandle.contains("thExerciseId")) {
        __thExerciseId = savedStateHandle["thExerciseId"]
        if (__thExerciseId == null) {
          throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
      }
      // There is no null check here, which matches the nullable landmark property.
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
      // Absence falls back to false, but a present key with a null value still throws.
      val __inResultScreenMode : Boolean?
      if (savedStateHandle.contains("inResultScreenMode")) {
        __inResultScreenMode = savedStateHandle["inResultScreenMode"]
        if (__inResultScreenMode == null) {
          throw IllegalArgumentException("Argument \"inResultScreenMode\" of type boolean does not support null values")
        }
      } else {
        __inResultScreenMode = false
      }
      return WExerciseHistoryFragmentArgs(__thExerciseId, __landmark, __selectionMode,
          __inResultScreenMode)
    }
  }
}
