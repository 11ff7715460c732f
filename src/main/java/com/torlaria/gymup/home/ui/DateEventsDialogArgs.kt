/*
 * Carries one required long argument, time, for a navigation destination and converts it to and
 * from a Bundle or SavedStateHandle under the key "time". Both readers throw
 * IllegalArgumentException when the key is absent, since the argument has no default.
 */
package com.torlaria.gymup.home.ui

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

public data class DateEventsDialogArgs(
  public val time: Long,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("time", this.time)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("time", this.time)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): DateEventsDialogArgs {
      bundle.setClassLoader(DateEventsDialogArgs::class.java.classLoader)
      val __time : Long
      // getLong alone would return 0 for a missing key, so presence is checked first to reject
      // that case.
      if (bundle.containsKey("time")) {
        __time = bundle.getLong("time")
      } else {
        throw IllegalArgumentException("Required argument \"time\" is missing and does not have an android:defaultValue")
      }
      return DateEventsDialogArgs(__time)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DateEventsDialogArgs {
      val __time : Long?
      if (savedStateHandle.contains("time")) {
        __time = savedStateHandle["time"]
        // The handle can hold the key with a null value, which a long argument cannot accept.
        if (__time == null) {
          throw IllegalArgumentException("Argument \"time\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"time\" is missing and does not have an android:defaultValue")
      }
      return DateEventsDialogArgs(__time)
    }
  }
}
