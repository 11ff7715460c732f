/*
 * Carries the program screen's two required arguments, a long programId and a boolean
 * selectionMode, and converts them to and from a Bundle or a SavedStateHandle. The keys
 * "programId" and "selectionMode" are shared by all four conversions, so writing with toBundle or
 * toSavedStateHandle and reading with the matching from method gives an equal object. A missing
 * key throws IllegalArgumentException, and so does a null value in the handle.
 */
package com.torlaria.gymup.program.presentation.program

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ProgramFragmentArgs(
  val programId: Long,
  val selectionMode: Boolean
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("programId", this.programId)
    result.putBoolean("selectionMode", this.selectionMode)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result["programId"] = this.programId
    result["selectionMode"] = this.selectionMode
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ProgramFragmentArgs {
      bundle.classLoader = ProgramFragmentArgs::class.java.classLoader
      val __programId : Long
      // Without this check an absent programId would read as 0 from getLong.
      if (bundle.containsKey("programId")) {
        __programId = bundle.getLong("programId")
      } else {
        throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
      }
      val __selectionMode : Boolean
      // getBoolean returns false for an absent key, which would look like a real choice of no
      // selection mode, so a missing key is rejected instead.
      if (bundle.containsKey("selectionMode")) {
        __selectionMode = bundle.getBoolean("selectionMode")
      } else {
        throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
      }
      return ProgramFragmentArgs(__programId, __selectionMode)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ProgramFragmentArgs {
      val __programId : Long?
      if (savedStateHandle.contains("programId")) {
        __programId = savedStateHandle["programId"]
        if (__programId == null) {
          throw IllegalArgumentException("Argument \"programId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
      }
      val __selectionMode : Boolean?
      if (savedStateHandle.contains("selectionMode")) {
        __selectionMode = savedStateHandle["selectionMode"]
        // The handle may store null for a present key; a Boolean field cannot hold it, so this
        // throws rather than picking true or false.
        if (__selectionMode == null) {
          throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
      }
      return ProgramFragmentArgs(__programId, __selectionMode)
    }
  }
}
