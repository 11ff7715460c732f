/*
 * Holds one navigation argument, the preference root key for the rest-timer screen, and converts
 * it to and from a Bundle or a SavedStateHandle. Both writers use the same key the readers look
 * up, so a write followed by a read gives back an equal instance. A missing key falls back to
 * "pref_timerRest", matching the constructor default. A key present with a null value throws
 * IllegalArgumentException.
 */
package com.torlaria.gymup.main.presentation.more.timer

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PreferencesTimerRestFragmentArgs(
  val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timerRest"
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
    fun fromBundle(bundle: Bundle): PreferencesTimerRestFragmentArgs {
      // Sets this class's loader on the bundle before reading, so values unparcelled from it
      // resolve against this class's loader.
      bundle.classLoader = PreferencesTimerRestFragmentArgs::class.java.classLoader
      val __arg_preferenceRoot : String?
      if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __arg_preferenceRoot = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
        // getString returns null for a stored null or for a non-string value under the key, and
        // either case is refused here.
        if (__arg_preferenceRoot == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
        } }
      else {
        // An absent key gives the same root as a no-argument constructor call.
        __arg_preferenceRoot = "pref_timerRest"
      }
      return PreferencesTimerRestFragmentArgs(__arg_preferenceRoot)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        PreferencesTimerRestFragmentArgs {
      val __arg_preferenceRoot : String?
      if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"))
          {
        // A key that was set to null still passes contains, so it reaches this check and throws.
        __arg_preferenceRoot = savedStateHandle.get<String?>("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
        if (__arg_preferenceRoot == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
        } }
      else {
        __arg_preferenceRoot = "pref_timerRest"
      }
      return PreferencesTimerRestFragmentArgs(__arg_preferenceRoot)
    }
  }
}
