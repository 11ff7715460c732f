/*
 * Carries the four arguments of the body graphics screen and converts them to and from a Bundle or
 * a SavedStateHandle under the same string keys. The two writers and the two readers must agree on
 * those keys. Both readers throw IllegalArgumentException when any key is absent, including
 * filterName, which may hold null but must still be present.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.history

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class BodyGraphicsFragmentArgs(
  val thBParamIds: LongArray,
  val fixStartTime: Long,
  val fixEndTime: Long,
  val filterName: String?
) : NavArgs {
  /**
   * putString with a null filterName still stores the key, so fromBundle's containsKey check
   * passes and it returns null instead of throwing.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLongArray("thBParamIds", this.thBParamIds)
    result.putLong("fixStartTime", this.fixStartTime)
    result.putLong("fixEndTime", this.fixEndTime)
    result.putString("filterName", this.filterName)
    return result
  }

  /**
   * A null filterName is still stored under its key, so fromSavedStateHandle finds the key and
   * returns null for it.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("thBParamIds", this.thBParamIds)
    result.set("fixStartTime", this.fixStartTime)
    result.set("fixEndTime", this.fixEndTime)
    result.set("filterName", this.filterName)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): BodyGraphicsFragmentArgs {
      // The class loader is set before any get, so unparcelling the bundle uses this class's
      // loader.
      bundle.setClassLoader(BodyGraphicsFragmentArgs::class.java.classLoader)
      val __thBParamIds : LongArray?
      if (bundle.containsKey("thBParamIds")) {
        __thBParamIds = bundle.getLongArray("thBParamIds")
        if (__thBParamIds == null) {
          throw IllegalArgumentException("Argument \"thBParamIds\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thBParamIds\" is missing and does not have an android:defaultValue")
      }
      // The containsKey check is what makes the value required: getLong alone returns 0 for a
      // missing key, which could not be told apart from a stored 0.
      val __fixStartTime : Long
      if (bundle.containsKey("fixStartTime")) {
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
        // getString can return null for a present key, and that null is accepted because
        // filterName is nullable, unlike thBParamIds.
        __filterName = bundle.getString("filterName")
      } else {
        throw IllegalArgumentException("Required argument \"filterName\" is missing and does not have an android:defaultValue")
      }
      return BodyGraphicsFragmentArgs(__thBParamIds, __fixStartTime, __fixEndTime, __filterName)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): BodyGraphicsFragmentArgs {
      val __thBParamIds : LongArray?
      if (savedStateHandle.contains("thBParamIds")) {
        __thBParamIds = savedStateHandle["thBParamIds"]
        if (__thBParamIds == null) {
          throw IllegalArgumentException("Argument \"thBParamIds\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thBParamIds\" is missing and does not have an android:defaultValue")
      }
      // The handle returns boxed values, so the result is held as Long? and checked for null
      // before it reaches the non-null constructor parameter.
      val __fixStartTime : Long?
      if (savedStateHandle.contains("fixStartTime")) {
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
        __filterName = savedStateHandle["filterName"]
      } else {
        throw IllegalArgumentException("Required argument \"filterName\" is missing and does not have an android:defaultValue")
      }
      // The null checks above smart-cast the three nullable locals, which lets them pass to the
      // non-null parameters.
      return BodyGraphicsFragmentArgs(__thBParamIds, __fixStartTime, __fixEndTime, __filterName)
    }
  }
}
