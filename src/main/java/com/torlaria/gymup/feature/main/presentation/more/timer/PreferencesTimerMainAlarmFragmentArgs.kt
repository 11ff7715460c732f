/*
 * Navigation arguments for this settings screen, holding a single string: the preference root key,
 * stored under PreferenceFragmentCompat's PREFERENCE_ROOT key and defaulting to
 * "pref_timerMainAlarm". toBundle and toSavedStateHandle write that value under the key, and
 * fromBundle and fromSavedStateHandle read it back using the same rules. A missing key falls back
 * to the default, while a key that is present with a null value is rejected.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class PreferencesTimerMainAlarmFragmentArgs(
  val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timerMainAlarm"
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
    fun fromBundle(bundle: Bundle): PreferencesTimerMainAlarmFragmentArgs {
      // The class loader is set before any value is read from the bundle.
      bundle.setClassLoader(PreferencesTimerMainAlarmFragmentArgs::class.java.classLoader)
      val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT : String?
      if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
        if (__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
        }
      } else {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = "pref_timerMainAlarm"
      }
      return PreferencesTimerMainAlarmFragmentArgs(__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        PreferencesTimerMainAlarmFragmentArgs {
      val __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT : String?
      if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        // This is an untyped read from the handle, so a value stored there that is not a String is
        // not caught by the null check.
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = savedStateHandle["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"]
        if (__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
        }
      } else {
        __androidxPreferencePreferenceFragmentCompatPREFERENCEROOT = "pref_timerMainAlarm"
      }
      // Whatever is returned is never null: it is either the stored string or the default.
      return PreferencesTimerMainAlarmFragmentArgs(__androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    }
  }
}
