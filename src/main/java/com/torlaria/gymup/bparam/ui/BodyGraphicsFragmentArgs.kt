/*
 * Carries the three arguments of the body-graphics screen: a start time, an end time and a
 * nullable filter name. Values go out through toBundle or toSavedStateHandle and come back through
 * fromBundle or fromSavedStateHandle, all using the same three string keys, so renaming a key
 * means changing it in all four methods. On reading, every key is required: a missing key throws
 * IllegalArgumentException, even for filterName, whose value alone may be null.
 */
package com.torlaria.gymup.bparam.ui

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class BodyGraphicsFragmentArgs(
  val fixStartTime: Long,
  val fixEndTime: Long,
  val filterName: String?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("fixStartTime", this.fixStartTime)
    result.putLong("fixEndTime", this.fixEndTime)
    result.putString("filterName", this.filterName)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("fixStartTime", this.fixStartTime)
    result.set("fixEndTime", this.fixEndTime)
    result.set("filterName", this.filterName)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): BodyGraphicsFragmentArgs {
      // Points the bundle at this class's class loader before any value is read from it.
      bundle.classLoader = BodyGraphicsFragmentArgs::class.java.classLoader
      val __fixStartTime : Long
      if (bundle.containsKey("fixStartTime")) {
        // The containsKey check comes first because getLong returns 0 for an absent key, which
        // would otherwise pass silently as a time.
        __fixStartTime = bundle.getLong("fixStartTime")
      } else {
        throw IllegalArgumentException("Required argument \"fixStartTime\" is missing and does not have an android:defaultValue")
      }
      val __fixEndTime : Long
      if (bundle.containsKey("fixEndTime")) {
        __fixEndTime = bundle.getLong("fixEndTime")
      } else {
        throw IllegalArgumentException("Required argument \"fixEndTime\" is missing and does not have an android:defaultValue")
      }
      val __filterName : String?
      if (bundle.containsKey("filterName")) {
        // A key that is present but holds null gives a null filterName; only a missing key fails.
        __filterName = bundle.getString("filterName")
      } else {
        throw IllegalArgumentException("Required argument \"filterName\" is missing and does not have an android:defaultValue")
      }
      return BodyGraphicsFragmentArgs(__fixStartTime, __fixEndTime, __filterName)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): BodyGraphicsFragmentArgs {
      val __fixStartTime : Long?
      if (savedStateHandle.contains("fixStartTime")) {
        // The handle can hold the key mapped to null, so presence alone does not guarantee a Long
        // value.
        __fixStartTime = savedStateHandle["fixStartTime"]
        if (__fixStartTime == null) {
          throw IllegalArgumentException("Argument \"fixStartTime\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"fixStartTime\" is missing and does not have an android:defaultValue")
      }
      val __fixEndTime : Long?
      if (savedStateHandle.contains("fixEndTime")) {
        __fixEndTime = savedStateHandle["fixEndTime"]
        if (__fixEndTime == null) {
          throw IllegalArgumentException("Argument \"fixEndTime\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"fixEndTime\" is missing and does not have an android:defaultValue")
      }
      val __filterName : String?
      if (savedStateHandle.contains("filterName")) {
        // No null check here, since a null filter name is allowed.
        __filterName = savedStateHandle["filterName"]
      } else {
        throw IllegalArgumentException("Required argument \"filterName\" is missing and does not have an android:defaultValue")
      }
      // Both times are non-null here, because a null value already threw above.
      return BodyGraphicsFragmentArgs(__fixStartTime, __fixEndTime, __filterName)
    }
  }
}
