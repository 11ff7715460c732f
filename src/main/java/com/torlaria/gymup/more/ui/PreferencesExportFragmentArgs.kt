/*
 * Holds the root preference key of the export preferences screen and moves it between the argument
 * object, a Bundle and a SavedStateHandle. The to methods always write the key, so a round trip
 * never reaches the default branch; the from methods fall back to "pref_export" only when the key
 * is absent.
 */
package com.torlaria.gymup.more.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PreferencesExportFragmentArgs(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_export"
) : NavArgs {
    /**
     * Example: PreferencesExportFragmentArgs() yields a bundle that holds "pref_export" under the
     * root key, and fromBundle on that bundle returns an equal data-class instance.
     */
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
        fun fromBundle(bundle: Bundle): PreferencesExportFragmentArgs {
            bundle.classLoader = PreferencesExportFragmentArgs::class.java.classLoader
            val root: String
            // Presence is checked first because getString returns null both for a missing key and
            // for a stored null, and only the stored null is treated as an error.
            if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                root = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                    ?: throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
            } else {
                root = "pref_export"
            }

            return PreferencesExportFragmentArgs(root)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PreferencesExportFragmentArgs {
            val root: String
            // contains separates an absent entry, which takes the default, from an entry
            // explicitly set to null, which throws.
            if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                root = savedStateHandle.get<String>("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                    ?: throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
            } else {
                root = "pref_export"
            }

            return PreferencesExportFragmentArgs(root)
        }
    }
}
