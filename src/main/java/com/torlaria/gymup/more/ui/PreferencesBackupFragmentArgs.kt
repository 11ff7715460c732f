/*
 * Carries the one argument of the backup preferences screen, which is the preference root key
 * stored under the key PreferenceFragmentCompat reads as its root, and converts it to and from a
 * Bundle or a SavedStateHandle. Both readers use "pref_backup" when the key is absent and throw
 * when the key is present with a null value, so the property is never null.
 */
package com.torlaria.gymup.more.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * The default "pref_backup" matches the fallback used by both readers, so building with no
 * argument and reading an empty Bundle give equal objects.
 */
data class PreferencesBackupFragmentArgs(val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_backup") : NavArgs {

    fun toBundle(): Bundle {
        return Bundle().apply {
            putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", this@PreferencesBackupFragmentArgs.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        }
    }

    /**
     * Writes the same key that fromSavedStateHandle reads, so a round trip returns an equal
     * object.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        return SavedStateHandle().apply {
            set("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", this@PreferencesBackupFragmentArgs.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        }
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PreferencesBackupFragmentArgs {
            // The bundle's class loader is set before any value is read from it.
            bundle.classLoader = PreferencesBackupFragmentArgs::class.java.classLoader
            val __preferenceRoot : String?
            if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                __preferenceRoot = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                // An absent key falls back to the default, but a key mapped to null throws: a
                // Bundle holding the key with null never yields "pref_backup".
                if (__preferenceRoot == null) {
                    throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
                }
            } else {
                __preferenceRoot = "pref_backup"
            }
            return PreferencesBackupFragmentArgs(__preferenceRoot)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PreferencesBackupFragmentArgs {
            val __preferenceRoot : String?
            if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                __preferenceRoot = savedStateHandle["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"]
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
