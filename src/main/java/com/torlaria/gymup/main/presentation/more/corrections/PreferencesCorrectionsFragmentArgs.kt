/*
 * Carries the corrections screen's one navigation argument: a preference root key stored under the
 * androidx PreferenceFragmentCompat root name, defaulting to "pref_additional". It converts to and
 * from a Bundle or a SavedStateHandle. When reading, a missing key falls back to the default,
 * while a key present with a null value throws IllegalArgumentException.
 */
package com.torlaria.gymup.main.presentation.more.corrections

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PreferencesCorrectionsFragmentArgs(
        val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_additional"
) : NavArgs {
    /**
     * The value is written under the same key that fromBundle reads, so a round trip gives back an
     * equal object.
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
        fun fromBundle(bundle: Bundle): PreferencesCorrectionsFragmentArgs {
            // The class loader is set before reading so the bundle's contents are unparcelled with
            // this app's classes.
            bundle.classLoader = PreferencesCorrectionsFragmentArgs::class.java.classLoader
            val __preferenceRoot : String?
            if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                __preferenceRoot = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                if (__preferenceRoot == null) {
                    throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
                }
            } else {
                // An absent key means the default, so a caller that passes no arguments gets
                // "pref_additional".
                __preferenceRoot = "pref_additional"
            }
            return PreferencesCorrectionsFragmentArgs(__preferenceRoot)
        }

        /**
         * Applies the same rules as fromBundle, reading from a SavedStateHandle instead.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                PreferencesCorrectionsFragmentArgs {
            val __preferenceRoot : String?
            if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                __preferenceRoot = savedStateHandle["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"]
                if (__preferenceRoot == null) {
                    throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
                }
            } else {
                __preferenceRoot = "pref_additional"
            }
            return PreferencesCorrectionsFragmentArgs(__preferenceRoot)
        }
    }
}
