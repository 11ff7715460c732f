/*
 * Wraps the single string argument for a preference screen, stored under the preference-root key,
 * and converts it to and from a Bundle or a SavedStateHandle. Both readers fall back to
 * "pref_timerFix" when the key is absent and reject a key that is present but holds null. Because
 * of this, writing with toBundle and reading back with fromBundle gives an equal instance.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PreferencesTimerFixFragmentArgs(
  val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timerFix"
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
        this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
        this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PreferencesTimerFixFragmentArgs {
      // Set the loader before reading so that values stored in the bundle can be unparceled with
      // this class's loader.
      bundle.setClassLoader(PreferencesTimerFixFragmentArgs::class.java.classLoader)
      val __preferenceRoot : String?
      if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __preferenceRoot = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
        // A key present with a null value is an error, unlike a missing key, which gets the
        // default.
        if (__preferenceRoot == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
        }
      } else {
        // This matches the constructor default, so fromBundle(Bundle()) equals
        // PreferencesTimerFixFragmentArgs().
        __preferenceRoot = "pref_timerFix"
      }
      return PreferencesTimerFixFragmentArgs(__preferenceRoot)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        PreferencesTimerFixFragmentArgs {
      val __preferenceRoot : String?
      if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __preferenceRoot = savedStateHandle["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"]
        // This keeps the same rule as fromBundle: a null value under a present key is rejected.
        if (__preferenceRoot == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
        }
      } else {
        __preferenceRoot = "pref_timerFix"
      }
      return PreferencesTimerFixFragmentArgs(__preferenceRoot)
    }
  }
}
