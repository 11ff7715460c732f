/*
 * Holds the single programId navigation argument and converts it to and from a Bundle or a
 * SavedStateHandle under the key "programId". Both readers throw IllegalArgumentException when the
 * key is absent, because the argument has no default value.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ProgramQuickViewFragmentArgs(
  val programId: Long
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("programId", this.programId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("programId", this.programId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ProgramQuickViewFragmentArgs {
      bundle.classLoader = ProgramQuickViewFragmentArgs::class.java.classLoader
      val __programId : Long
      // The key is checked first because getLong would return 0 for a missing key instead of
      // failing.
      if (bundle.containsKey("programId")) {
        __programId = bundle.getLong("programId")
      } else {
        throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
      }
      return ProgramQuickViewFragmentArgs(__programId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ProgramQuickViewFragmentArgs {
      val __programId : Long?
      if (savedStateHandle.contains("programId")) {
        // The handle stores values untyped, so a key that is present may still hold null, which a
        // Long argument rejects.
        __programId = savedStateHandle["programId"]
        if (__programId == null) {
          throw IllegalArgumentException("Argument \"programId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"programId\" is missing and does not have an android:defaultValue")
      }
      return ProgramQuickViewFragmentArgs(__programId)
    }
  }
}
