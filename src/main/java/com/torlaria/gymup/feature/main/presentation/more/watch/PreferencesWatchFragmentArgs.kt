/*
 * Holds the single navigation argument of the watch settings screen, the preference root, and
 * converts it to and from a Bundle or a SavedStateHandle. The value is stored under the key string
 * that PreferenceFragmentCompat reads its root from. Both readers fall back to pref_watch when the
 * key is absent.
 */
package com.torlaria.gymup.feature.main.presentation.more.watch

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PreferencesWatchFragmentArgs(
  public val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_watch"
) : NavArgs {
  /**
   * The key is always written, so passing the result through fromBundle gives back an equal
   * object.
   */
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", 
        this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    return result
  }

  /**
   * Each call returns a new handle holding only this one entry.
   */
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", 
        this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): PreferencesWatchFragmentArgs {
      // The class loader is set before any read, so values unparcelled from the bundle resolve
      // against this app's classes.
      bundle.classLoader = PreferencesWatchFragmentArgs::class.java.classLoader
      // An absent key and a null value are treated differently. An absent key gives the default
      // pref_watch, while a key that is present but null throws IllegalArgumentException. For
      // example, an empty Bundle yields pref_watch, but putString(key, null) makes this call fail.
      val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT : String?
      if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT =
            bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
        if (__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
        }
      } else {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = "pref_watch"
      }
      return PreferencesWatchFragmentArgs(__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PreferencesWatchFragmentArgs {
      val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT : String?
      if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = savedStateHandle["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"]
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
