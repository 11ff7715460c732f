/*
 * Holds the one required Long argument "time" for a navigation destination and converts it to and
 * from a Bundle or a SavedStateHandle under the key "time"; both read paths throw
 * IllegalArgumentException when the key is missing, since there is no default.
 */
package com.torlaria.gymup.main.presentation.home.date_events

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class DateEventsFragmentArgs(
  val time: Long
) : NavArgs {
  fun toBundle(): Bundle = Bundle().apply {
    putLong("time", this@DateEventsFragmentArgs.time)
  }

  fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
    set("time", this@DateEventsFragmentArgs.time)
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): DateEventsFragmentArgs {
      bundle.classLoader = DateEventsFragmentArgs::class.java.classLoader
      val __time : Long
      // The key is checked first because getLong returns 0 for an absent key, which would hide a
      // missing argument.
      if (bundle.containsKey("time")) {
        __time = bundle.getLong("time")
      } else {
        throw IllegalArgumentException("Required argument \"time\" is missing and does not have an android:defaultValue")
      }
      return DateEventsFragmentArgs(__time)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DateEventsFragmentArgs {
      val __time : Long?
      if (savedStateHandle.contains("time")) {
        __time = savedStateHandle["time"]
        // A SavedStateHandle can hold the key with a null value, which a Long argument cannot
        // take, so it is rejected.
        if (__time == null) {
          throw IllegalArgumentException("Argument \"time\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"time\" is missing and does not have an android:defaultValue")
      }
      return DateEventsFragmentArgs(__time)
    }
  }
}
