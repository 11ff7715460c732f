/*
 * Builds the navigation action from the timers list to the interval timer settings screen,
 * carrying one Long argument under the key wExerciseId. The companion factory is the only way to
 * get an instance, because the outer constructor and the action class are both private.
 */
package com.torlaria.gymup.feature.main.presentation.more.timers

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class TimersFragmentDirections private constructor() {
  private data class ActionTimersFragmentToIntervalTimerSettingsFragment(
    public val wExerciseId: Long
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_timersFragment_to_intervalTimerSettingsFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        // A fresh Bundle is built on every read of arguments.
        val result = Bundle()
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  public companion object {
    public fun actionTimersFragmentToIntervalTimerSettingsFragment(wExerciseId: Long): NavDirections =
        ActionTimersFragmentToIntervalTimerSettingsFragment(wExerciseId)
  }
}
