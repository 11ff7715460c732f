/*
 * Holds the one navigation argument of the backup preferences screen, the preference root key, and
 * converts it to and from a Bundle or a SavedStateHandle. All four converters use the same
 * androidx.preference PREFERENCE_ROOT key, so a value written by one form reads back equal through
 * the matching reader.
 */
package com.torlaria.gymup.feature.main.presentation.more.backup

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class PreferencesBackupFragmentArgs(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_backup"
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PreferencesBackupFragmentArgs {
            // Sets this class's class loader on the bundle before any value is read from it.
            bundle.setClassLoader(PreferencesBackupFragmentArgs::class.java.classLoader)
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
