/*
 * Carries the workout preferences screen's single navigation argument: the preference root key,
 * stored under the key PreferenceFragmentCompat reads its root from. toBundle and
 * toSavedStateHandle write it. fromBundle and fromSavedStateHandle read it back by the same rules:
 * a missing key yields the default "pref_training", and a key present with a null value throws
 * IllegalArgumentException.
 */
package com.torlaria.gymup.feature.main.presentation.more.workout

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PreferencesWorkoutFragmentArgs(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_training"
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString(
            "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT
        )
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set(
            "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT
        )
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PreferencesWorkoutFragmentArgs {
            // Sets the bundle's class loader to this class's own before any value is read from it.
            bundle.classLoader = PreferencesWorkoutFragmentArgs::class.java.classLoader
            val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT : String?
            if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
                __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT =
                        bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                if (__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT == null) {
                    throw IllegalArgumentException(
                            """Argument "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT" is marked as non-null but was passed a null value.""")
                }} else {
                // Example: an empty Bundle gives args whose root is "pref_training".
                __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = "pref_training"
            }
            return PreferencesWorkoutFragmentArgs(__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                PreferencesWorkoutFragmentArgs {
            // Follows the same steps as fromBundle, reading from the SavedStateHandle instead;
            // only the exception message differs, lacking the final period.
            val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT :
                    String?
            if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"))
                    {
                __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT =
                        savedStateHandle.get<String?>("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
                if (__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT == null) {
                    throw IllegalArgumentException(
                            """Argument "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT" is marked as non-null but was passed a null value""")
                }} else {
                __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = "pref_training"
            }
            return PreferencesWorkoutFragmentArgs(__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        }
    }
}
