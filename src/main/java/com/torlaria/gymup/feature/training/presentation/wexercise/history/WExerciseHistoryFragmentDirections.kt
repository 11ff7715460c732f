/*
 * Provides the navigation action from the history screen to a single exercise screen, passing the
 * chosen id under the "wExerciseId" key. Because the constructor and the action class are private,
 * callers can only reach it through the companion factory, which returns plain NavDirections.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.history

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class WExerciseHistoryFragmentDirections private constructor() {
  private data class
      ActionWExerciseHistoryFragmentToWExerciseFragment(public val wExerciseId: Long) : NavDirections {
    public override val actionId: Int =
        R.id.action_WExerciseHistoryFragment_to_wExerciseFragment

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
