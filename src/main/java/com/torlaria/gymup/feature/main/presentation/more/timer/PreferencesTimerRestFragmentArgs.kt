/*
 * Carries one navigation argument, a preference-screen root key, which defaults to
 * "pref_timerRest". toBundle and toSavedStateHandle store the value under the same key that
 * fromBundle and fromSavedStateHandle look up, so values round-trip unchanged. When reading, a
 * missing key falls back to the default, while a key that is present but holds null throws
 * IllegalArgumentException.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * The property is non-null, and its default equals the fallback used by both readers, so a
 * no-argument instance matches one read from an empty Bundle.
 */
data class PreferencesTimerRestFragmentArgs(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timerRest"
) : NavArgs {
    @Suppress("CanBeVal", "UNCHECKED_CAST")
    fun toBundle(): Bundle {
        val result = Bundle()
        // This key must stay identical to the one read in both companion readers; otherwise every
        // read would return the default.
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
                this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
    }

    @Suppress("CanBeVal", "UNCHECKED_CAST")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"] =
                this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PreferencesTimerRestFragmentArgs {
            // Assigns the class loader on the caller's Bundle before any read, so the passed
            // Bundle is modified.
            bundle.classLoader = PreferencesTimerRestFragmentArgs::class.java.classLoader
            // Three outcomes: an absent key yields "pref_timerRest", a present string is used as
            // is, and a present null throws.
            val __preferenceRoot : String?
            if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                __preferenceRoot = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                if (__preferenceRoot == null) {
                    throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
                }
            } else {
                __preferenceRoot = "pref_timerRest"
            }
            return PreferencesTimerRestFragmentArgs(__preferenceRoot)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                PreferencesTimerRestFragmentArgs {
            // Applies the same absent/null rules as fromBundle, without setting any class loader.
            val __preferenceRoot : String?
            if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                __preferenceRoot = savedStateHandle["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"]
                if (__preferenceRoot == null) {
                    throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
                }
            } else {
                __preferenceRoot = "pref_timerRest"
            }
            return PreferencesTimerRestFragmentArgs(__preferenceRoot)
        }
    }
}
