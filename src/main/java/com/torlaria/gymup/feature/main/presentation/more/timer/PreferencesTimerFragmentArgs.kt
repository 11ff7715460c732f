/*
 * Converts one string argument, the preference root key, between a typed object and either a
 * Bundle or a SavedStateHandle. Both readers use the same key and fall back to "pref_timer" when
 * it is absent. Both writers store the value under that key, so reading back what was written
 * gives an equal object.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PreferencesTimerFragmentArgs(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timer"
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PreferencesTimerFragmentArgs {
            // Sets the loader the bundle uses when unparcelling its contents before any value is
            // read.
            bundle.classLoader = PreferencesTimerFragmentArgs::class.java.classLoader
            return PreferencesTimerFragmentArgs(
                if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                    // A key present with a null value throws instead of using the default; only a
                    // missing key yields "pref_timer".
                    bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                        ?: throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
                } else {
                    "pref_timer"
                }
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PreferencesTimerFragmentArgs {
            return PreferencesTimerFragmentArgs(
                if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                    // Same rule as fromBundle: an explicit null is rejected, and absence gives the
                    // default.
                    savedStateHandle.get<String?>("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                        ?: throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
                } else {
                    "pref_timer"
                }
            )
        }
    }

    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        return Bundle().apply {
            putString(
                "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
                androidxPreferencePreferenceFragmentCompatPREFERENCEROOT
            )
        }
    }

    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        // The new handle holds only this one entry.
        return SavedStateHandle().apply {
            set(
                "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
                androidxPreferencePreferenceFragmentCompatPREFERENCEROOT
            )
        }
    }
}
