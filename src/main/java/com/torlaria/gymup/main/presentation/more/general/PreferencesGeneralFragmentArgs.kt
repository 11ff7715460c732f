/*
 * Carries one navigation argument, the preference root name, stored under
 * PreferenceFragmentCompat's PREFERENCE_ROOT key and defaulting to pref_general. toBundle and
 * toSavedStateHandle write that key. fromBundle and fromSavedStateHandle read it back, using the
 * default when the key is absent and throwing IllegalArgumentException when it is present but
 * null.
 */
package com.torlaria.gymup.main.presentation.more.general

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PreferencesGeneralFragmentArgs(
  val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_general"
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PreferencesGeneralFragmentArgs {
      // Sets the bundle's class loader to this class's loader before any value is read from it.
      bundle.classLoader = PreferencesGeneralFragmentArgs::class.java.classLoader
      val __preferenceRoot : String?
      if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __preferenceRoot = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
        // A key that is present with a null value is rejected rather than defaulted, so an absent
        // key and a null value are handled differently.
        if (__preferenceRoot == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
        }
      } else {
        // Same default as the constructor parameter, so a missing key gives an object equal to a
        // default-constructed one.
        __preferenceRoot = "pref_general"
      }
      return PreferencesGeneralFragmentArgs(__preferenceRoot)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PreferencesGeneralFragmentArgs {
      val __preferenceRoot : String?
      if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        // Unlike fromBundle, no class loader is set; the value is read straight from the handle
        // and checked for null the same way.
        __preferenceRoot = savedStateHandle["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"]
        if (__preferenceRoot == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
        }
      } else {
        __preferenceRoot = "pref_general"
      }
      return PreferencesGeneralFragmentArgs(__preferenceRoot)
    }
  }
}
