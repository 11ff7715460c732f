/*
 * Holds one navigation argument, the preference root key, which defaults to "pref_watch". It
 * converts that argument to and from a Bundle or a SavedStateHandle, always under the key
 * androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT. Both readers follow one rule: an
 * absent key gives the default, and a key that is present but null throws.
 */
package com.torlaria.gymup.main.presentation.more.watch

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class PreferencesWatchFragmentArgs(
  public val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_watch"
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    // This is the same key PreferenceFragmentCompat reads its root preference key from, so the
    // bundle can act as that fragment's arguments.
    result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
        this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
        this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): PreferencesWatchFragmentArgs {
      // The bundle's class loader is set to this class's loader before any value is read from it.
      bundle.setClassLoader(PreferencesWatchFragmentArgs::class.java.getClassLoader())
      val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT : String?
      if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT =
            bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
        // For example, a bundle holding the key mapped to null throws IllegalArgumentException,
        // while an empty bundle yields "pref_watch".
        if (__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
        }
      } else {
        // The fallback repeats the constructor default, so a bundle with no key gives the same
        // args as PreferencesWatchFragmentArgs().
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = "pref_watch"
      }
      return PreferencesWatchFragmentArgs(__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        PreferencesWatchFragmentArgs {
      val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT : String?
      if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT =
            savedStateHandle["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"]
        if (__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
        }
      } else {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = "pref_watch"
      }
      return PreferencesWatchFragmentArgs(__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    }
  }
}
