/*
 * Holds two navigation arguments, an Int entityType and a Long entityId, and converts them to and
 * from a Bundle or a SavedStateHandle under the keys "entityType" and "entityId". Both readers
 * require each key to be present, and the SavedStateHandle reader also rejects null. Writing with
 * toBundle and reading with fromBundle returns an equal value, and the same holds for the
 * SavedStateHandle pair.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SupersetInfoAeFragmentArgs(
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
    fun fromBundle(bundle: Bundle): SupersetInfoAeFragmentArgs {
      // Sets the bundle's class loader to this class's loader before any value is read from it.
      bundle.classLoader = SupersetInfoAeFragmentArgs::class.java.classLoader
      val __entityType : Int
      // A missing key makes getInt return 0 instead of failing. The presence check turns that
      // silent 0 into an exception naming the argument.
      if (bundle.containsKey("entityType")) {
        __entityType = bundle.getInt("entityType")
      } else {
        throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
      }
      val __entityId : Long
      // Same presence rule for entityId, because getLong also falls back to 0 for an absent key.
      if (bundle.containsKey("entityId")) {
        __entityId = bundle.getLong("entityId")
      } else {
        throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
      }
      return SupersetInfoAeFragmentArgs(__entityType, __entityId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SupersetInfoAeFragmentArgs {
      val __entityType : Int?
      if (savedStateHandle.contains("entityType")) {
        // The value is read as a nullable Int, so a key explicitly stored as null is rejected here
        // before it can reach the non-null constructor.
        __entityType = savedStateHandle["entityType"]
        if (__entityType == null) {
          throw IllegalArgumentException("Argument \"entityType\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
      }
      val __entityId : Long?
      if (savedStateHandle.contains("entityId")) {
        // Same null rule for entityId: a present key holding null throws rather than producing an
        // argument object.
        __entityId = savedStateHandle["entityId"]
        if (__entityId == null) {
          throw IllegalArgumentException("Argument \"entityId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
      }
      return SupersetInfoAeFragmentArgs(__entityType, __entityId)
    }
  }
}
