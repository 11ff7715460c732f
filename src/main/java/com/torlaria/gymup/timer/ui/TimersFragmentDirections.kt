/*
 * Builds the navigation action from the timers list to the interval timer settings screen. The
 * companion factory wraps the exercise id in a private data class that pairs the action's resource
 * id with a bundle holding that id.
 */
package com.torlaria.gymup.timer.ui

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
      get() {
        val result = Bundle()
        // This key must match the argument name the destination reads through its navArgs class.
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  public companion object {
    public fun actionTimersFragmentToIntervalTimerSettingsFragment(wExerciseId: Long):
        NavDirections = ActionTimersFragmentToIntervalTimerSettingsFragment(wExerciseId)
  }
}
