/*
 * Holds one navigation argument, a preference root key, and converts it between a typed data class
 * and a Bundle or SavedStateHandle. Every direction uses the same key string, the one
 * PreferenceFragmentCompat reads for its root, so a value written by toBundle is read back by
 * fromBundle. If the key is absent, the readers fall back to the constructor's default. If the key
 * is present but holds null, they throw instead of building an object with a null root.
 */
package com.torlaria.gymup.main.presentation.more.timer

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PreferencesTimerFullscreenFragmentArgs(
  val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timerFullscreen"
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PreferencesTimerFullscreenFragmentArgs {
      // Sets the bundle's class loader to this class's loader before any read, so stored values
      // are unparcelled with it.
      bundle.classLoader = PreferencesTimerFullscreenFragmentArgs::class.java.classLoader
      val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT : String?
      if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
        // containsKey is true even for a key stored with a null value, so this check tells an
        // explicit null apart from a missing key.
        if (__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
        }
      } else {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = "pref_timerFullscreen"
      }
      return PreferencesTimerFullscreenFragmentArgs(__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        PreferencesTimerFullscreenFragmentArgs {
      val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT : String?
      if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        // The indexed get is generic, so the declared String? type of the variable fixes the type
        // it returns.
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = savedStateHandle["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"]
        if (__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
        }
      } else {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = "pref_timerFullscreen"
      }
      return PreferencesTimerFullscreenFragmentArgs(__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    }
  }
}
