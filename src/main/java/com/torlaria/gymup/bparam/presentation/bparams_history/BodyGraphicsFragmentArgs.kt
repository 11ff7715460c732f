/*
 * Holds the four navigation arguments for the body graphics screen and converts them to and from a
 * Bundle or a SavedStateHandle under the same four string keys. The two writers store every field,
 * and the two readers read them back, throwing IllegalArgumentException when any key is absent or
 * when the id array or a time maps to null. filterName may hold null, but its key must still be
 * present. The key strings must stay identical between writers and readers, or reading back fails.
 */
package com.torlaria.gymup.bparam.presentation.bparams_history

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Because thBParamIds is an array, the data-class equals and hashCode compare it by reference, so
 * two instances holding equal ids in distinct arrays are not equal.
 */
data class BodyGraphicsFragmentArgs(
  val thBParamIds: LongArray,
  val fixStartTime: Long,
  val fixEndTime: Long,
  val filterName: String?
) : NavArgs {
  
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLongArray("thBParamIds", this.thBParamIds)
    result.putLong("fixStartTime", this.fixStartTime)
    result.putLong("fixEndTime", this.fixEndTime)
    // A null filterName is still stored under its key, so fromBundle finds the key and restores
    // null rather than throwing.
    result.putString("filterName", this.filterName)
    return result
  }
  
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
      // The class loader is set before any read, so unparceling the bundle uses this class's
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
      val __fixStartTime : Long
      // getLong returns 0 for a missing key, so the containsKey check is what tells an absent time
      // apart from a stored 0.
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
        // The read is typed by the declared LongArray? variable; a key present but mapped to null
        // is rejected below.
        __thBParamIds = savedStateHandle["thBParamIds"]
        if (__thBParamIds == null) {
          throw IllegalArgumentException("Argument \"thBParamIds\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thBParamIds\" is missing and does not have an android:defaultValue")
      }
      // SavedStateHandle returns a nullable value, so the times are read as Long? and a stored
      // null is refused, since the constructor needs a non-null Long.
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
        // filterName is the only value allowed to be null, yet a missing key still throws below.
        __filterName = savedStateHandle["filterName"]
      } else {
        throw IllegalArgumentException("Required argument \"filterName\" is missing and does not have an android:defaultValue")
      }
      // After the null checks, the Long? locals are smart-cast to Long for the constructor.
      return BodyGraphicsFragmentArgs(__thBParamIds, __fixStartTime, __fixEndTime, __filterName)
    }
  }
}
