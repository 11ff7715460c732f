/*
 * Holds the two arguments a program screen opens with, a program id and a selection-mode flag, and
 * converts them to and from a Bundle and a SavedStateHandle. Both to-methods write the same two
 * keys that the from-methods read, so a round trip gives an equal object. Both from-methods throw
 * IllegalArgumentException when either key is absent, because neither argument has a default.
 */
package com.torlaria.gymup.program.ui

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
    result.set("programId", this.programId)
    result.set("selectionMode", this.selectionMode)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ProgramFragmentArgs {
      // The class loader is set before any read, so the Bundle unparcels its contents with this
      // app's classes.
      bundle.classLoader = ProgramFragmentArgs::class.java.classLoader
      val __programId : Long
      // containsKey is checked first because getLong returns 0 for an absent key, and that 0 would
      // otherwise pass silently as a real program id.
      if (bundle.containsKey("programId")) {
        __programId = bundle.getLong("programId")
      } else {
        throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
      }
      val __selectionMode : Boolean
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
        // The handle can hold an explicit null under a present key, so presence and non-null are
        // checked separately. A null stored under programId fails here with its own message, not
        // as a missing key.
        if (__programId == null) {
          throw IllegalArgumentException("Argument \"programId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
      }
      val __selectionMode : Boolean?
      if (savedStateHandle.contains("selectionMode")) {
        __selectionMode = savedStateHandle["selectionMode"]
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
