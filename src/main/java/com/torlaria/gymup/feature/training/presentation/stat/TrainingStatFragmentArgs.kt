/*
 * Carries the arguments of the training statistics screen and converts them to and from a Bundle
 * or a SavedStateHandle. The four Long values are required, and datesType is optional with a
 * default of null. Both from- methods check the keys in the same order and throw
 * IllegalArgumentException at the first required key that is absent. A round trip through toBundle
 * and fromBundle, or through toSavedStateHandle and fromSavedStateHandle, gives back an equal
 * instance.
 */
package com.torlaria.gymup.feature.training.presentation.stat

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

public data class TrainingStatFragmentArgs(
  public val programId: Long,
  public val dayId: Long,
  public val startTime: Long,
  public val endTime: Long,
  public val datesType: String? = null,
) : NavArgs {
  /**
   * Every key is written, datesType included even when it is null, so fromBundle finds it present
   * and reads back null.
   */
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("programId", this.programId)
    result.putLong("dayId", this.dayId)
    result.putLong("startTime", this.startTime)
    result.putLong("endTime", this.endTime)
    result.putString("datesType", this.datesType)
    return result
  }

  /**
   * Stores the same keys that fromSavedStateHandle looks up, with the Longs boxed and the string
   * possibly null.
   */
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("programId", this.programId)
    result.set("dayId", this.dayId)
    result.set("startTime", this.startTime)
    result.set("endTime", this.endTime)
    result.set("datesType", this.datesType)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): TrainingStatFragmentArgs {
      // The class loader is set before any read so that the Bundle unparcels its contents with
      // this class's loader.
      bundle.setClassLoader(TrainingStatFragmentArgs::class.java.classLoader)
      val __programId : Long
      // Presence is checked first because getLong returns 0 for a missing key, which could not be
      // told apart from a real id of 0.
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
        // A key that is present with a null value and a key that is absent both give null here.
        __datesType = bundle.getString("datesType")
      } else {
        __datesType = null
      }
      return TrainingStatFragmentArgs(__programId, __dayId, __startTime, __endTime, __datesType)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TrainingStatFragmentArgs {
      // Values are read as nullable Long because a handle can hold null under a present key, so a
      // present-but-null required value throws a different message from a missing one.
      val __programId : Long?
      if (savedStateHandle.contains("programId")) {
        __programId = savedStateHandle["programId"]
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
        // As in fromBundle, an absent key and a null value both end as null.
        __datesType = savedStateHandle["datesType"]
      } else {
        __datesType = null
      }
      // After the null checks, smart casts let the nullable Longs pass as Long to the constructor.
      return TrainingStatFragmentArgs(__programId, __dayId, __startTime, __endTime, __datesType)
    }
  }
}
