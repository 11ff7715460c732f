/*
 * Carries the one required Long argument, thBParamId, for the add/edit screen and converts it to
 * and from a Bundle or a SavedStateHandle under the same key string. The two from-methods throw
 * IllegalArgumentException when the key is absent, so whoever builds the screen's arguments must
 * always supply it.
 */
package com.torlaria.gymup.feature.thbparam.presentation.thbparam.addedit

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class ThBParamInfoAeFragmentArgs(
  val thBParamId: Long
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("thBParamId", this.thBParamId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("thBParamId", this.thBParamId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ThBParamInfoAeFragmentArgs {
      bundle.setClassLoader(ThBParamInfoAeFragmentArgs::class.java.classLoader)
      val __thBParamId : Long
      // The key is checked first because getLong returns 0 for a missing key, which would pass as
      // a real id.
      if (bundle.containsKey("thBParamId")) {
        __thBParamId = bundle.getLong("thBParamId")
      } else {
        throw IllegalArgumentException("Required argument \"thBParamId\" is missing and does not have an android:defaultValue")
      }
      return ThBParamInfoAeFragmentArgs(__thBParamId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        ThBParamInfoAeFragmentArgs {
      val __thBParamId : Long?
      if (savedStateHandle.contains("thBParamId")) {
        __thBParamId = savedStateHandle["thBParamId"]
        // The handle stores boxed values, so a key present with a null value is rejected rather
        // than turned into a non-null Long.
        if (__thBParamId == null) {
          throw IllegalArgumentException("Argument \"thBParamId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thBParamId\" is missing and does not have an android:defaultValue")
      }
      return ThBParamInfoAeFragmentArgs(__thBParamId)
    }
  }
}
