/*
 * Carries the single required thBParamId navigation argument and converts it to and from a Bundle
 * or a SavedStateHandle under the key "thBParamId". Both factory methods throw
 * IllegalArgumentException when the key is absent, and the SavedStateHandle path also rejects a
 * stored null.
 */
package com.torlaria.gymup.bparam.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThBParamInfoAeFragmentArgs(
  val thBParamId: Long
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("thBParamId", this.thBParamId)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("thBParamId", this.thBParamId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ThBParamInfoAeFragmentArgs {
      // Sets the bundle's class loader to this class's loader before any value is read from it.
      bundle.setClassLoader(ThBParamInfoAeFragmentArgs::class.java.classLoader)
      val __thBParamId : Long
      if (bundle.containsKey("thBParamId")) {
        // getLong is only reached after containsKey, so a missing key raises the error below
        // rather than silently yielding 0.
        __thBParamId = bundle.getLong("thBParamId")
      } else {
        throw IllegalArgumentException("Required argument \"thBParamId\" is missing and does not have an android:defaultValue")
      }
      return ThBParamInfoAeFragmentArgs(__thBParamId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThBParamInfoAeFragmentArgs {
      val __thBParamId : Long?
      if (savedStateHandle.contains("thBParamId")) {
        // The value is read as a nullable Long, so a key that is present but holds null is caught
        // separately from a missing key.
        __thBParamId = savedStateHandle["thBParamId"]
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
