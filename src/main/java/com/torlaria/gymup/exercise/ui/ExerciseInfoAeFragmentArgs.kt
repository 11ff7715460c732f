/*
 * Converts the two required navigation arguments, an Int entity type and a Long entity id, between
 * a typed value and either a Bundle or a SavedStateHandle. The write methods store both under the
 * keys "entityType" and "entityId", and the read methods look them up under the same keys, so the
 * key strings must match on both sides. Neither argument has a default: a missing key, or a null
 * value in the handle, throws IllegalArgumentException rather than producing an object.
 */
package com.torlaria.gymup.exercise.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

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
      // The class loader is set on the bundle before any value is read from it.
      bundle.classLoader = ExerciseInfoAeFragmentArgs::class.java.classLoader
      val __entityType : Int
      // The containsKey check is needed because getInt returns 0 for an absent key, which would
      // otherwise pass silently as a real entity type.
      if (bundle.containsKey("entityType")) {
        __entityType = bundle.getInt("entityType")
      } else {
        throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
      }
      val __entityId : Long
      // Likewise getLong returns 0L for an absent key, so a missing id would otherwise read as 0.
      if (bundle.containsKey("entityId")) {
        __entityId = bundle.getLong("entityId")
      } else {
        throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
      }
      return ExerciseInfoAeFragmentArgs(__entityType, __entityId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        ExerciseInfoAeFragmentArgs {
      val __entityType : Int?
      if (savedStateHandle.contains("entityType")) {
        // The handle holds boxed values, so a key can be present but mapped to null, and a null
        // cannot become an Int.
        __entityType = savedStateHandle["entityType"]
        if (__entityType == null) {
          throw IllegalArgumentException("Argument \"entityType\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
      }
      val __entityId : Long?
      if (savedStateHandle.contains("entityId")) {
        // A present key with a null value is rejected here just as a missing key is below.
        __entityId = savedStateHandle["entityId"]
        if (__entityId == null) {
          throw IllegalArgumentException("Argument \"entityId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
      }
      return ExerciseInfoAeFragmentArgs(__entityType, __entityId)
    }
  }
}
