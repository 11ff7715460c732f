/*
 * Carries one required Long argument, time, to and from a Bundle or a SavedStateHandle. The two
 * to- methods write it under the key "time", and the two factory methods read that same key back,
 * so the key string must stay identical on both sides. Reading fails with IllegalArgumentException
 * when the key is absent.
 */
package com.torlaria.gymup.feature.main.presentation.home.dateevents

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class DateEventsFragmentArgs(
    val time: Long
) : NavArgs {
    fun toBundle(): Bundle {
        @Suppress("DEPRECATION")
        return Bundle().apply {
            putLong("time", this@DateEventsFragmentArgs.time)
        }
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("time", this.time)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DateEventsFragmentArgs {
            // The class loader is set on the bundle before anything is read from it.
            bundle.classLoader = DateEventsFragmentArgs::class.java.classLoader
            val __time : Long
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
                // A present key can still hold null in a SavedStateHandle, and a Long argument has
                // no null form, so that case is rejected as well.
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
