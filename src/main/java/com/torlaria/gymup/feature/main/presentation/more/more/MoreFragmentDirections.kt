/*
 * Builds navigation requests for the actions that leave the more screen, each pairing an action
 * resource id with the arguments the destination receives. Callers use only the companion
 * factories, which return plain NavDirections for a navigation controller to follow. Five actions
 * carry no arguments and reuse the library's ActionOnlyNavDirections. Seven open preference
 * screens and wrap one string, the preference root key, which a PreferenceFragmentCompat
 * destination reads to choose which preference screen inside its XML to show.
 */
package com.torlaria.gymup.feature.main.presentation.more.more

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor means no instance of the outer class exists; it serves only as a
 * namespace for the nested classes and the companion.
 */
class MoreFragmentDirections private constructor() {
  /**
   * Private, so callers get it only through its factory, typed as NavDirections. As a data class,
   * two instances with the same root key compare equal; actionId sits in the body, so it is left
   * out of equals, but it is fixed per class anyway.
   */
  private data class ActionMoreFragmentToPreferencesGeneralFragment(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String =
        "pref_general"
  ) : NavDirections {
    /**
     * Fixed per class, so the root key passed in changes which screen inside the destination is
     * shown, never which destination is opened.
     */
    public override val actionId: Int = R.id.action_moreFragment_to_preferencesGeneralFragment

    /**
     * A fresh Bundle is built on each read, so changing one returned Bundle does not change what
     * later reads produce.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // This literal matches the key PreferenceFragmentCompat reads its root key from, so
        // editing it would make the destination ignore the value and show its whole preference
        // tree.
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
      }
  }

  /**
   * Same shape as the general action; only the default root key and the action id differ.
   */
  private data class ActionMoreFragmentToPreferencesWorkoutFragment(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_training"
  ) : NavDirections {
    public override val actionId: Int = R.id.action_moreFragment_to_preferencesWorkoutFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
      }
  }

  private data class ActionMoreFragmentToPreferencesTimerFragment(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_timer"
  ) : NavDirections {
    public override val actionId: Int = R.id.action_moreFragment_to_preferencesTimerFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
      }
  }

  /**
   * Same shape again, with its own default key and action id.
   */
  private data class ActionMoreFragmentToPreferencesWatchFragment(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_watch"
  ) : NavDirections {
    public override val actionId: Int = R.id.action_moreFragment_to_preferencesWatchFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
      }
  }

  private data class ActionMoreFragmentToPreferencesExportFragment(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_export"
  ) : NavDirections {
    public override val actionId: Int = R.id.action_moreFragment_to_preferencesExportFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
      }
  }

  /**
   * Same pattern; the backup action's id and default key are the only differences.
   */
  private data class ActionMoreFragmentToPreferencesBackupFragment(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_backup"
  ) : NavDirections {
    public override val actionId: Int = R.id.action_moreFragment_to_preferencesBackupFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
      }
  }

  /**
   * The default key here reads differently from the class name, so the root key cannot be inferred
   * from the name; check it against the preference XML when editing.
   */
  private data class ActionMoreFragmentToPreferencesCorrectionsFragment(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_additional"
  ) : NavDirections {
    public override val actionId: Int = R.id.action_moreFragment_to_preferencesCorrectionsFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
      }
  }

  /**
   * Every caller goes through these factories; each returns NavDirections, so the private classes
   * behind them stay swappable.
   */
  public companion object {
    /**
     * ActionOnlyNavDirections carries an empty arguments Bundle, so this destination gets no
     * values from this call.
     */
    public fun actionMoreFragmentToProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_moreFragment_to_profileFragment)

    public fun actionMoreFragmentToCommunityFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_moreFragment_to_communityFragment)

    public fun actionMoreFragmentToCalcsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_moreFragment_to_calcsFragment)

    public fun actionMoreFragmentToTimersFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_moreFragment_to_timersFragment)

    /**
     * Example: calling with no argument gives actionId
     * action_moreFragment_to_preferencesGeneralFragment and a Bundle mapping the root key to
     * "pref_general"; passing "x" keeps the same action but sends "x" as the root instead.
     */
    public
        fun actionMoreFragmentToPreferencesGeneralFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String
        = "pref_general"): NavDirections =
        ActionMoreFragmentToPreferencesGeneralFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)

    public
        fun actionMoreFragmentToPreferencesWorkoutFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String
        = "pref_training"): NavDirections =
        ActionMoreFragmentToPreferencesWorkoutFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)

    public
        /**
         * With no argument the Bundle holds "pref_timer"; the default here and the one on the
         * class must be kept in step, since each is used on its own path.
         */
        fun actionMoreFragmentToPreferencesTimerFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String
        = "pref_timer"): NavDirections =
        ActionMoreFragmentToPreferencesTimerFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)

    public
        fun actionMoreFragmentToPreferencesWatchFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String
        = "pref_watch"): NavDirections =
        ActionMoreFragmentToPreferencesWatchFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)

    public
        fun actionMoreFragmentToPreferencesExportFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String
        = "pref_export"): NavDirections =
        ActionMoreFragmentToPreferencesExportFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)

    public
        fun actionMoreFragmentToPreferencesBackupFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String
        = "pref_backup"): NavDirections =
        ActionMoreFragmentToPreferencesBackupFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)

    public
        fun actionMoreFragmentToPreferencesCorrectionsFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String
        = "pref_additional"): NavDirections =
        ActionMoreFragmentToPreferencesCorrectionsFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)

    /**
     * Like the other argument-free actions, it only needs the action id to exist in the navigation
     * graph.
     */
    public fun actionMoreFragmentToVerHistoryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_moreFragment_to_verHistoryFragment)
  }
}
