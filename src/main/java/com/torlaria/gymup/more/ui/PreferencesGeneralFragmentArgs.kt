/*
 * Converts the single navigation argument, a preference root key, between this typed class and a
 * Bundle or SavedStateHandle, using "pref_general" when no value is supplied. The to* methods
 * write under the key "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", and the
 * from* methods read from that same key. A missing key falls back to the default. A key that is
 * present but holds null throws IllegalArgumentException.
 */
package com.torlaria.gymup.more.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PreferencesGeneralFragmentArgs(
    /**
     * [androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT]
     */
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String =
            "pref_general"
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The readers in the companion look up this exact key string. If it is renamed here alone,
        // they stop finding the value and return "pref_general".
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
                this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
                this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PreferencesGeneralFragmentArgs {
            // This assigns a class loader on the caller's own Bundle before reading, so the passed
            // object is changed as a side effect.
            bundle.classLoader = PreferencesGeneralFragmentArgs::class.java.classLoader
            val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT : String?
            if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT =
                        bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                // If the key was stored with a null value, for example by putString(key, null),
                // this throws instead of using the default, because the property cannot hold null.
                if (__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT == null) {
                    throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
                }
            } else {
                // A missing key produces the same value as the constructor default, so
                // fromBundle(Bundle()) equals PreferencesGeneralFragmentArgs().
                __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = "pref_general"
            }
            return PreferencesGeneralFragmentArgs(__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                PreferencesGeneralFragmentArgs {
            // This follows the same rules as fromBundle, but there is no class loader step,
            // because SavedStateHandle has none.
            val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT : String?
            if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT =
                        savedStateHandle.get<String?>("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                if (__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT == null) {
                    throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
                }
            } else {
                // For example, an empty SavedStateHandle() produces "pref_general" here.
                __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = "pref_general"
            }
            return PreferencesGeneralFragmentArgs(__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        }
    }
}
