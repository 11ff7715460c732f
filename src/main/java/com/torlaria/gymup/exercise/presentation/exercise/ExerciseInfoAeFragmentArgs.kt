/*
 * Carries two navigation arguments, entityType and entityId, and converts them to and from a
 * Bundle or a SavedStateHandle under the same two string keys. The to-methods write both keys. The
 * from-methods require both keys and throw IllegalArgumentException when either is absent. For
 * example, args(2, 15L).toBundle() passed to fromBundle gives back an equal instance.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class ExerciseInfoAeFragmentArgs(
  val entityType: Int,
  val entityId: Long
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("entityType", this.entityType)
    result.putLong("entityId", this.entityId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("entityType", this.entityType)
    result.set("entityId", this.entityId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ExerciseInfoAeFragmentArgs {
      bundle.classLoader = ExerciseInfoAeFragmentArgs::class.java.classLoader
      val __entityType : Int
      // Absence is checked explicitly because getInt would silently return 0 for a missing key,
      // hiding a navigation error.
      if (bundle.containsKey("entityType")) {
        __entityType = bundle.getInt("entityType")
      } else {
        throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
      }
      val __entityId : Long
      if (bundle.containsKey("entityId")) {
        __entityId = bundle.getLong("entityId")
      } else {
        throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
      }
      return ExerciseInfoAeFragmentArgs(__entityType, __entityId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ExerciseInfoAeFragmentArgs {
      val __entityType : Int?
      if (savedStateHandle.contains("entityType")) {
        __entityType = savedStateHandle["entityType"]
        // A key that is present but holds null is rejected separately from a missing key, since
        // Int and Long arguments cannot be null.
        if (__entityType == null) {
          throw IllegalArgumentException("Argument \"entityType\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
      }
      val __entityId : Long?
      if (savedStateHandle.contains("entityId")) {
        __entityId = savedStateHandle["entityId"]
        if (__entityId == null) {
          throw IllegalArgumentException("Argument \"entityId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
      }
      // After the null checks, smart casts let the nullable locals pass as non-null Int and Long.
      return ExerciseInfoAeFragmentArgs(__entityType, __entityId)
    }
  }
}
