/*
 * Supplies the NavDirections for this screen's single action to the exercise screen, passing the
 * id under the key "wExerciseId".
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor leaves the companion factory as the only entry point.
 */
class WExerciseResultsFragmentDirections private constructor() {
  private data class ActionWExerciseResultsFragmentToWExerciseFragment(
    public val wExerciseId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_wExerciseResultsFragment_to_wExerciseFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle
      get() {
        // A new Bundle is built on every read of arguments.
        val result = Bundle()
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  public companion object {
    public fun actionWExerciseResultsFragmentToWExerciseFragment(wExerciseId: Long): NavDirections =
        ActionWExerciseResultsFragmentToWExerciseFragment(wExerciseId)
  }
}
