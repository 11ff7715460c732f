/*
 * Builds navigation directions from the timers screen to interval timer settings. The companion
 * factory wraps the exercise id in a private data class, and its arguments getter builds a new
 * Bundle on each read.
 */
package com.torlaria.gymup.main.presentation.more.timers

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
        // The key "wExerciseId" must match the name the destination reads its argument by.
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  public companion object {
    public fun actionTimersFragmentToIntervalTimerSettingsFragment(wExerciseId: Long): NavDirections
        = ActionTimersFragmentToIntervalTimerSettingsFragment(wExerciseId)
  }
}
