/*
 * Holds the five arguments of the training-statistics screen and converts them to and from a
 * Bundle and a SavedStateHandle. Both pairs of methods use the same string keys, so a key renamed
 * in a writer must also be renamed in its reader. programId, dayId, startTime and endTime are
 * required, and reading them from a source that lacks them throws IllegalArgumentException.
 * datesType is optional and comes back as null when absent.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

/**
 * Being a data class, two instances are equal when all five values match, and copy() can change
 * one argument while keeping the rest.
 */
data class TrainingStatFragmentArgs(
  val programId: Long,
  val dayId: Long,
  val startTime: Long,
  val endTime: Long,
  val datesType: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("programId", this.programId)
    result.putLong("dayId", this.dayId)
    result.putLong("startTime", this.startTime)
    result.putLong("endTime", this.endTime)
    // A null datesType is still written under its key, so fromBundle finds the key and reads null,
    // which gives the same result as an absent key.
    result.putString("datesType", this.datesType)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("programId", this.programId)
    result.set("dayId", this.dayId)
    result.set("startTime", this.startTime)
    result.set("endTime", this.endTime)
    result.set("datesType", this.datesType)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TrainingStatFragmentArgs {
      // The class loader is set before any value is read, so unparcelling the bundle resolves
      // classes through this app's loader.
      bundle.classLoader = TrainingStatFragmentArgs::class.java.classLoader
      val __programId : Long
      // The key is checked first because getLong returns 0 for a missing key, and a silent zero id
      // would look like a valid argument.
      if (bundle.containsKey("programId")) {
        __programId = bundle.getLong("programId")
      } else {
        throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
      }
      val __dayId : Long
      if (bundle.containsKey("dayId")) {
        __dayId = bundle.getLong("dayId")
      } else {
        throw IllegalArgumentException("Required argument \"dayId\" is missing and does not have an android:defaultValue")
      }
      val __startTime : Long
      if (bundle.containsKey("startTime")) {
        __startTime = bundle.getLong("startTime")
      } else {
        throw IllegalArgumentException("Required argument \"startTime\" is missing and does not have an android:defaultValue")
      }
      val __endTime : Long
      if (bundle.containsKey("endTime")) {
        __endTime = bundle.getLong("endTime")
      } else {
        throw IllegalArgumentException("Required argument \"endTime\" is missing and does not have an android:defaultValue")
      }
      val __datesType : String?
      if (bundle.containsKey("datesType")) {
        // getString may return null here, which the nullable field accepts.
        __datesType = bundle.getString("datesType")
      } else {
        __datesType = null
      }
      return TrainingStatFragmentArgs(__programId, __dayId, __startTime, __endTime, __datesType)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        TrainingStatFragmentArgs {
      // SavedStateHandle values are untyped, so each long is read as Long? and null-checked before
      // use.
      val __programId : Long?
      if (savedStateHandle.contains("programId")) {
        __programId = savedStateHandle["programId"]
        // A key can be present with a null value, and a required long cannot take null, so this
        // case fails with its own message rather than the missing-key one.
        if (__programId == null) {
          throw IllegalArgumentException("Argument \"programId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
      }
      val __dayId : Long?
      if (savedStateHandle.contains("dayId")) {
        __dayId = savedStateHandle["dayId"]
        if (__dayId == null) {
          throw IllegalArgumentException("Argument \"dayId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"dayId\" is missing and does not have an android:defaultValue")
      }
      val __startTime : Long?
      if (savedStateHandle.contains("startTime")) {
        __startTime = savedStateHandle["startTime"]
        if (__startTime == null) {
          throw IllegalArgumentException("Argument \"startTime\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"startTime\" is missing and does not have an android:defaultValue")
      }
      val __endTime : Long?
      if (savedStateHandle.contains("endTime")) {
        __endTime = savedStateHandle["endTime"]
        if (__endTime == null) {
          throw IllegalArgumentException("Argument \"endTime\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"endTime\" is missing and does not have an android:defaultValue")
      }
      val __datesType : String?
      if (savedStateHandle.contains("datesType")) {
        // Unlike the required longs, a null read here is kept.
        __datesType = savedStateHandle["datesType"]
      } else {
        __datesType = null
      }
      // Every required value was null-checked above, so the nullable locals smart-cast to Long in
      // this call.
      return TrainingStatFragmentArgs(__programId, __dayId, __startTime, __endTime, __datesType)
    }
  }
}
