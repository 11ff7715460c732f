/*
 * Carries the required Boolean argument of the pose list screen, "selectionMode", and converts it
 * into and out of a Bundle or a SavedStateHandle. All four conversions use the same key string.
 * Both readers throw IllegalArgumentException when the key is missing, because no default exists.
 * The fromSavedStateHandle reader also rejects a stored null, so every navigation into the list
 * screen must state the mode explicitly.
 */
package com.torlaria.gymup.bpose.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThBPosesFragmentArgs(
  public val selectionMode: Boolean
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("selectionMode", this.selectionMode)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("selectionMode", this.selectionMode)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ThBPosesFragmentArgs {
      // Sets the class loader before reading, as the pose info arguments do.
      bundle.setClassLoader(ThBPosesFragmentArgs::class.java.classLoader)
      val __selectionMode : Boolean
      if (bundle.containsKey("selectionMode")) {
        __selectionMode = bundle.getBoolean("selectionMode")
      } else {
        throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
      }
      return ThBPosesFragmentArgs(__selectionMode)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThBPosesFragmentArgs {
      val __selectionMode : Boolean?
      if (savedStateHandle.contains("selectionMode")) {
        __selectionMode = savedStateHandle["selectionMode"]
        // A key that is present with a null value fails here, because a Boolean argument cannot be
        // null.
        if (__selectionMode == null) {
          throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"selectionMode\" is missing and does not have an android:defaultValue")
      }
      return ThBPosesFragmentArgs(__selectionMode)
    }
  }
}
