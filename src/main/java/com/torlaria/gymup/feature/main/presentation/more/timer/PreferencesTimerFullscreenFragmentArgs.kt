/*
 * Holds the preference-root key for the timer fullscreen settings screen and moves it into and out
 * of a Bundle or a SavedStateHandle. Both use the PreferenceFragmentCompat.PREFERENCE_ROOT key.
 * Both readers fall back to "pref_timerFullscreen" when the key is absent and throw
 * IllegalArgumentException when it is present with a null value, so the property is never null.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Defaults to "pref_timerFullscreen", the same fallback the two readers use.
 */
data class PreferencesTimerFullscreenFragmentArgs(
  public val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timerFullscreen"
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    val result = Bundle()
    // The key is always written, even when the value equals the default, so fromBundle reads back
    // exactly this string.
    result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"] = this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT
    return result
  }

  public companion object {
    @JvmStatic
    @JvmName("fromBundle")
    public fun fromBundle(bundle: Bundle): PreferencesTimerFullscreenFragmentArgs {
      // Sets this class's class loader on the bundle before any value is read from it.
      bundle.classLoader = PreferencesTimerFullscreenFragmentArgs::class.java.classLoader
      val __preferenceRoot : String?
      if (bundle.containsKey("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __preferenceRoot = bundle.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")
        // Only a missing key gets the default; a key that is present but maps to null is rejected
        // instead.
        if (__preferenceRoot == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value.")
        }
      } else {
        __preferenceRoot = "pref_timerFullscreen"
      }
      return PreferencesTimerFullscreenFragmentArgs(__preferenceRoot)
    }

    @JvmStatic
    @JvmName("fromSavedStateHandle")
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PreferencesTimerFullscreenFragmentArgs {
      val __preferenceRoot : String?
      if (savedStateHandle.contains("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT")) {
        __preferenceRoot = savedStateHandle["androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"]
        // Same rule as fromBundle: present-but-null fails, and only an absent key falls back to
        // the default.
        if (__preferenceRoot == null) {
          throw IllegalArgumentException("Argument \"androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT\" is marked as non-null but was passed a null value")
        }
      } else {
        __preferenceRoot = "pref_timerFullscreen"
      }
      return PreferencesTimerFullscreenFragmentArgs(__preferenceRoot)
    }
  }
}
