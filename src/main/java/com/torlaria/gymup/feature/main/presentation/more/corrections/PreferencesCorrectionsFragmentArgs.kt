/*
 * Carries one string argument that picks which preference root a preferences screen shows, and
 * moves it to and from a Bundle or a SavedStateHandle under one key. The writers and readers use
 * the same key string, so a value written by toBundle or toSavedStateHandle reads back unchanged
 * through the matching from method. When the key is absent, both readers fall back to
 * "pref_additional"; when it is present but null, they throw.
 */
package com.torlaria.gymup.feature.main.presentation.more.corrections

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class PreferencesCorrectionsFragmentArgs(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_additional"
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Every method here uses this key string, so renaming it means changing all of them
        // together.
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
            // The class loader is set before any read so stored values unparcel with this class's
            // own loader.
            bundle.classLoader = PreferencesCorrectionsFragmentArgs::class.java.classLoader
            val preferenceRoot: String?
            if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                preferenceRoot = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                // Only a missing key gets the default; a key mapped to null is rejected, so a
                // bundle holding the key with null throws instead of yielding "pref_additional".
                if (preferenceRoot == null) {
                    throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
                }
            } else {
                preferenceRoot = "pref_additional"
            }

            return PreferencesCorrectionsFragmentArgs(preferenceRoot)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PreferencesCorrectionsFragmentArgs {
            val preferenceRoot: String?
            if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                // This follows the same rules as fromBundle: an empty handle gives
                // "pref_additional", and a stored null throws.
                preferenceRoot = savedStateHandle.get<String>("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                if (preferenceRoot == null) {
                    throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
                }
            } else {
                preferenceRoot = "pref_additional"
            }

            return PreferencesCorrectionsFragmentArgs(preferenceRoot)
        }
    }
}
