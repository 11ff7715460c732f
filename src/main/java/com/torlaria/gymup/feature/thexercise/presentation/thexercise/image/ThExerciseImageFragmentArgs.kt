/*
 * Carries four navigation arguments for the exercise image screen and converts them to and from a
 * Bundle and a SavedStateHandle. Both directions use the same four string keys, so a renamed key
 * must change in all four methods. Each factory requires every key to be present and throws
 * IllegalArgumentException when one is missing. Only guids may hold null.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercise.image

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThExerciseImageFragmentArgs(
  val thExerciseId: Long,
  val guids: Array<String>?,
  val type: Int,
  val num: Int
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("thExerciseId", this.thExerciseId)
    // A null guids array is still stored under its key, so fromBundle's containsKey check passes
    // and returns null.
    result.putStringArray("guids", this.guids)
    result.putInt("type", this.type)
    result.putInt("num", this.num)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("thExerciseId", this.thExerciseId)
    // As in toBundle, a null guids still creates the key, so contains("guids") stays true on the
    // way back.
    result.set("guids", this.guids)
    result.set("type", this.type)
    result.set("num", this.num)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ThExerciseImageFragmentArgs {
      // Sets this class's loader on the bundle before any value is read from it.
      bundle.setClassLoader(ThExerciseImageFragmentArgs::class.java.classLoader)
      val __thExerciseId : Long
      // The containsKey check is needed because getLong returns 0 for a missing key, which would
      // be indistinguishable from a real id of 0.
      if (bundle.containsKey("thExerciseId")) {
        __thExerciseId = bundle.getLong("thExerciseId")
      } else {
        throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
      }
      val __guids : Array<String>?
      if (bundle.containsKey("guids")) {
        // This can legitimately be null when the key was stored with a null array.
        __guids = bundle.getStringArray("guids")
      } else {
        throw IllegalArgumentException("Required argument \"guids\" is missing and does not have an android:defaultValue")
      }
      val __type : Int
      if (bundle.containsKey("type")) {
        __type = bundle.getInt("type")
      } else {
        throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
      }
      val __num : Int
      if (bundle.containsKey("num")) {
        __num = bundle.getInt("num")
      } else {
        throw IllegalArgumentException("Required argument \"num\" is missing and does not have an android:defaultValue")
      }
      return ThExerciseImageFragmentArgs(__thExerciseId, __guids, __type, __num)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThExerciseImageFragmentArgs {
      val __thExerciseId : Long?
      if (savedStateHandle.contains("thExerciseId")) {
        __thExerciseId = savedStateHandle["thExerciseId"]
        if (__thExerciseId == null) {
          throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
      }
      val __guids : Array<String>?
      if (savedStateHandle.contains("guids")) {
        __guids = savedStateHandle["guids"]
      } else {
        throw IllegalArgumentException("Required argument \"guids\" is missing and does not have an android:defaultValue")
      }
      val __type : Int?
      if (savedStateHandle.contains("type")) {
        __type = savedStateHandle["type"]
        if (__type == null) {
          throw IllegalArgumentException("Argument \"type\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
      }
      val __num : Int?
      if (savedStateHandle.contains("num")) {
        __num = savedStateHandle["num"]
        if (__num == null) {
          throw IllegalArgumentException("Argument \"num\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"num\" is missing and does not have an android:defaultValue")
      }
      // After the null checks, the boxed values are smart-cast to non-null for the constructor.
      return ThExerciseImageFragmentArgs(__thExerciseId, __guids, __type, __num)
    }
  }
}
