/*
 * Holds the one navigation argument of the backup settings screen: a preference root key stored
 * under PreferenceFragmentCompat's PREFERENCE_ROOT key, with "pref_backup" as its default.
 * toBundle and toSavedStateHandle write the value out, and fromBundle and fromSavedStateHandle
 * read it back. Both readers fall back to the default when the key is absent. They throw when the
 * key is present but null.
 */
package com.torlaria.gymup.main.presentation.more.backup

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class PreferencesBackupFragmentArgs(
        val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_backup"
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
        fun fromBundle(bundle: Bundle): PreferencesBackupFragmentArgs {
            // The class loader is set before any read, so values in the Bundle are unparcelled
            // with this class's loader.
            bundle.classLoader = PreferencesBackupFragmentArgs::class.java.classLoader
            val __preferenceRoot : String?
            if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                __preferenceRoot = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                if (__preferenceRoot == null) {
                    throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
                }
            } else {
                __preferenceRoot = "pref_backup"
            }
            return PreferencesBackupFragmentArgs(__preferenceRoot)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                PreferencesBackupFragmentArgs {
            val __preferenceRoot : String?
            if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                __preferenceRoot = savedStateHandle.get<String?>("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                if (__preferenceRoot == null) {
                    throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
                }
            } else {
                __preferenceRoot = "pref_backup"
            }
            return PreferencesBackupFragmentArgs(__preferenceRoot)
        }
    }
}
