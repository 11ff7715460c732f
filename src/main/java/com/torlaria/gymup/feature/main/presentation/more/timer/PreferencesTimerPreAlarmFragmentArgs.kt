/*
 * Carries one navigation argument, a preference-screen root key, which defaults to
 * "pref_timerPreAlarm". toBundle and toSavedStateHandle write the value under the same key that
 * fromBundle and fromSavedStateHandle read, so a round trip gives back an equal instance. When
 * reading, a missing key falls back to the default, while a key that is present but holds null
 * throws IllegalArgumentException.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * The property is non-null, and its default matches the fallback in both readers, so constructing
 * with no arguments gives the same result as reading an empty Bundle.
 */
data class PreferencesTimerPreAlarmFragmentArgs(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timerPreAlarm"
) : NavArgs {
    @Suppress("CanBeVal", "UNCHECKED_CAST")
    fun toBundle(): Bundle {
        val result = Bundle()
        // This key string must match the one read in fromBundle and fromSavedStateHandle exactly;
        // a mismatch would make every read fall back to the default.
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
        fun fromBundle(bundle: Bundle): PreferencesTimerPreAlarmFragmentArgs {
            // Sets the class loader on the caller's own Bundle before reading, so the passed
            // Bundle is changed as a side effect.
            bundle.classLoader = PreferencesTimerPreAlarmFragmentArgs::class.java.classLoader
            val __preferenceRoot : String?
            if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                __preferenceRoot = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                if (__preferenceRoot == null) {
                    throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
                }
            } else {
                __preferenceRoot = "pref_timerPreAlarm"
            }
            return PreferencesTimerPreAlarmFragmentArgs(__preferenceRoot)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                PreferencesTimerPreAlarmFragmentArgs {
            // Uses the same absent/null rules as fromBundle, but no class loader is set here.
            val __preferenceRoot : String?
            if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                __preferenceRoot = savedStateHandle["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"]
                if (__preferenceRoot == null) {
                    throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
                }
            } else {
                __preferenceRoot = "pref_timerPreAlarm"
            }
            return PreferencesTimerPreAlarmFragmentArgs(__preferenceRoot)
        }
    }
}
