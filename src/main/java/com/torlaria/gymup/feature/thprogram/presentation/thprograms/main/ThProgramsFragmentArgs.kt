/*
 * Holds the single selectionMode navigation argument of the programs list. It converts the
 * argument to and from a Bundle or a SavedStateHandle, each time under the key "selectionMode", so
 * the writers and readers below round-trip.
 */
package com.torlaria.gymup.feature.thprogram.presentation.thprograms.main

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThProgramsFragmentArgs(
  val selectionMode: Boolean
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("selectionMode", this.selectionMode)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("selectionMode", this.selectionMode)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ThProgramsFragmentArgs {
      // Sets the class loader on the bundle before it is read.
      bundle.setClassLoader(ThProgramsFragmentArgs::class.java.classLoader)
      val __selectionMode : Boolean
      // There is no default value: a bundle without the key throws instead of falling back to
      // false.
      if (bundle.containsKey("selectionMode")) {
        __selectionMode = bundle.getBoolean("selectionMode")
      } else {
        throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
      }
      return ThProgramsFragmentArgs(__selectionMode)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThProgramsFragmentArgs {
      val __selectionMode : Boolean?
      if (savedStateHandle.contains("selectionMode")) {
        __selectionMode = savedStateHandle["selectionMode"]
        // A key that is present but holds null is rejected as well, because the property is a
        // non-null Boolean.
        if (__selectionMode == null) {
          throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
      }
      return ThProgramsFragmentArgs(__selectionMode)
    }
  }
}
