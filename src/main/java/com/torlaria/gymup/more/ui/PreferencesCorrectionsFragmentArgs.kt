/*
 * Carries the one navigation argument of the corrections preferences screen, its root preference
 * key, and converts it to and from a Bundle or a SavedStateHandle. The key string is the argument
 * name PreferenceFragmentCompat reads for its root, and every method here uses it the same way, so
 * a value written by toBundle or toSavedStateHandle is read back unchanged by the matching from
 * method.
 */
package com.torlaria.gymup.more.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Defaults to "pref_additional", the same fallback both factory methods use when the key is
 * absent.
 */
data class PreferencesCorrectionsFragmentArgs(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_additional"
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
        fun fromBundle(bundle: Bundle): PreferencesCorrectionsFragmentArgs {
            // The class loader is set before any value is read, so anything parcelled in the
            // bundle is unpacked with the loader that knows this app's classes.
            bundle.classLoader = PreferencesCorrectionsFragmentArgs::class.java.classLoader
            val root: String
            // A missing key falls back to the default, but a key that is present with a null value
            // is rejected with IllegalArgumentException instead of being defaulted.
            if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                root = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                    ?: throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
            } else {
                root = "pref_additional"
            }

            return PreferencesCorrectionsFragmentArgs(root)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PreferencesCorrectionsFragmentArgs {
            val root: String
            // Same rule as fromBundle: an absent entry yields "pref_additional", and an entry
            // stored as null throws.
            if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                root = savedStateHandle.get<String>("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                    ?: throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
            } else {
                root = "pref_additional"
            }

            return PreferencesCorrectionsFragmentArgs(root)
        }
    }
}
