/*
 * Holds the one navigation argument of the export preferences screen, a preference root key stored
 * under the PreferenceFragmentCompat root-key name. It converts that argument to and from a Bundle
 * or a SavedStateHandle. The instance methods write it, and the companion factories read it back.
 * When reading, the factories fall back to "pref_export" if the key is absent and throw if the key
 * is present but null.
 */
package com.torlaria.gymup.feature.main.presentation.more.export

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * The default "pref_export" matches the factories' fallback, so args built with no value equal
 * args read from an empty Bundle.
 */
data class PreferencesExportFragmentArgs(
  public val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_export"
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): PreferencesExportFragmentArgs {
      // The class loader is set before any read, so the bundle's values resolve against this app's
      // classes.
      bundle.setClassLoader(PreferencesExportFragmentArgs::class.java.classLoader)
      val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT : String?
      if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
        // A present key with a null value is an error rather than a reason to use the default;
        // only a missing key produces "pref_export".
        if (__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
        }
      } else {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = "pref_export"
      }
      return PreferencesExportFragmentArgs(__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        PreferencesExportFragmentArgs {
      // This follows the same rules as fromBundle but needs no class loader step. For example, an
      // empty handle yields "pref_export", while a handle that maps the key to null throws
      // IllegalArgumentException.
      val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT : String?
      if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT =
            savedStateHandle["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"]
        if (__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
        }
      } else {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = "pref_export"
      }
      return PreferencesExportFragmentArgs(__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    }
  }
}
