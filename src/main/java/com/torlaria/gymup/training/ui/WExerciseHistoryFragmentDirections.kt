/*
 * Navigation directions from the history screen to the exercise screen. The private constructor
 * and private action class leave the companion factory as the only way to build the action. The
 * action pairs a fixed action id with a Bundle holding wExerciseId.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

public class WExerciseHistoryFragmentDirections private constructor() {
  private data class ActionWExerciseHistoryFragmentToWExerciseFragment(
    public val wExerciseId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_WExerciseHistoryFragment_to_wExerciseFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  public companion object {
    public fun actionWExerciseHistoryFragmentToWExerciseFragment(wExerciseId: Long): NavDirections =
        ActionWExerciseHistoryFragmentToWExerciseFragment(wExerciseId)
  }
}
