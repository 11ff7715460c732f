/*
 * Holds one navigation argument, the preference root key for the pre-alarm timer screen, and
 * converts it to and from a Bundle or a SavedStateHandle. Both writers store the string under the
 * same key the readers look up, so writing and then reading gives back an equal instance. When the
 * key is absent, the readers fall back to "pref_timerPreAlarm", the same value as the constructor
 * default. A key that is present but holds null is rejected with IllegalArgumentException.
 */
package com.torlaria.gymup.main.presentation.more.timer

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PreferencesTimerPreAlarmFragmentArgs(
  val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timerPreAlarm"
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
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
    fun fromBundle(bundle: Bundle): PreferencesTimerPreAlarmFragmentArgs {
      // Sets this class's loader on the bundle before any value is read, so values unparcelled
      // from it resolve against this class's loader.
      bundle.classLoader = PreferencesTimerPreAlarmFragmentArgs::class.java.classLoader
      val __arg_preferenceRoot : String?
      if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __arg_preferenceRoot = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
        // The check is needed because getString returns null both for a stored null and for a
        // non-string value under the key, and the field is non-null.
        if (__arg_preferenceRoot == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
        } }
      else {
        // An absent key yields the same root as a no-argument constructor call.
        __arg_preferenceRoot = "pref_timerPreAlarm"
      }
      return PreferencesTimerPreAlarmFragmentArgs(__arg_preferenceRoot)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        PreferencesTimerPreAlarmFragmentArgs {
      val __arg_preferenceRoot : String?
      if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"))
          {
        // A value stored with set(key, null) still passes contains, so it reaches this null check
        // and throws.
        __arg_preferenceRoot = savedStateHandle.get<String?>("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
        if (__arg_preferenceRoot == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
        } }
      else {
        __arg_preferenceRoot = "pref_timerPreAlarm"
      }
      return PreferencesTimerPreAlarmFragmentArgs(__arg_preferenceRoot)
    }
  }
}
