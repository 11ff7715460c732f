/*
 * Builds the navigation requests that lead from the timer preferences screen to five nested
 * preference screens: main alarm, pre-alarm, fullscreen, rest and fix. Each private data class
 * pairs one action id with one string argument, packed into a Bundle under the key that
 * PreferenceFragmentCompat reads as the root preference key. Callers reach these classes only
 * through the companion factories, which return the plain NavDirections type. The result is passed
 * to a NavController, which looks up the action id in the navigation graph.
 */
package com.torlaria.gymup.feature.main.presentation.more.timer

import android.os.Bundle

import androidx.navigation.NavDirections

import com.torlaria.gymup.R

/**
 * The private constructor blocks instances, so the companion factories are the only entry point.
 */
class PreferencesTimerFragmentDirections private constructor() {
  /**
   * As a data class, two instances with the same root string are equal and share a hash code, so
   * repeated requests for the same screen compare equal.
   */
  private data class ActionPreferencesTimerFragmentToPreferencesTimerMainAlarmFragment(
    public val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timerMainAlarm"
  ) : NavDirections {
    /**
     * This id must match an action declared in the navigation graph, or navigating with this
     * object fails at runtime.
     */
    public override val actionId: Int =
        R.id.action_preferencesTimerFragment_to_preferencesTimerMainAlarmFragment

    /**
     * Each read of this getter builds a new Bundle, so changing a returned Bundle does not affect
     * later reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // This literal must equal the key PreferenceFragmentCompat reads; a typo here would
        // silently drop the root and show the whole preference hierarchy.
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
      }
  }

  /**
   * This class has the same shape as the main-alarm one and differs only in its default root and
   * action id; the next three follow the same pattern.
   */
  private data class ActionPreferencesTimerFragmentToPreferencesTimerPreAlarmFragment(
    public val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timerPreAlarm"
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_preferencesTimerFragment_to_preferencesTimerPreAlarmFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
      }
  }

  private data class ActionPreferencesTimerFragmentToPreferencesTimerFullscreenFragment(
    public val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timerFullscreen"
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_preferencesTimerFragment_to_preferencesTimerFullscreenFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
      }
  }

  private data class ActionPreferencesTimerFragmentToPreferencesTimerRestFragment(
    public val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timerRest"
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_preferencesTimerFragment_to_preferencesTimerRestFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
      }
  }

  private data class ActionPreferencesTimerFragmentToPreferencesTimerFixFragment(
    public val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timerFix"
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_preferencesTimerFragment_to_preferencesTimerFixFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
      }
  }

  /**
   * Each factory's default matches its class default, so a call with no arguments, such as the
   * rest factory, yields the root "pref_timerRest".
   */
  companion object {
    public fun actionPreferencesTimerFragmentToPreferencesTimerMainAlarmFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT:
        String = "pref_timerMainAlarm"): NavDirections =
        ActionPreferencesTimerFragmentToPreferencesTimerMainAlarmFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)

    public fun actionPreferencesTimerFragmentToPreferencesTimerPreAlarmFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT:
        String = "pref_timerPreAlarm"): NavDirections =
        ActionPreferencesTimerFragmentToPreferencesTimerPreAlarmFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)

    public fun actionPreferencesTimerFragmentToPreferencesTimerFullscreenFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT:
        String = "pref_timerFullscreen"): NavDirections =
        ActionPreferencesTimerFragmentToPreferencesTimerFullscreenFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)

    public fun actionPreferencesTimerFragmentToPreferencesTimerRestFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String
        = "pref_timerRest"): NavDirections =
        ActionPreferencesTimerFragmentToPreferencesTimerRestFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)

    /**
     * Passing another key here makes the fix screen open at that preference instead of
     * "pref_timerFix"; the argument is not checked.
     */
    public fun actionPreferencesTimerFragmentToPreferencesTimerFixFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String
        = "pref_timerFix"): NavDirections =
        ActionPreferencesTimerFragmentToPreferencesTimerFixFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
  }
}
