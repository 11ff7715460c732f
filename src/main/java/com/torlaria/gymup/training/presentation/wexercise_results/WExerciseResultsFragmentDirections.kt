/*
 * Navigation directions from the exercise results screen to a single workout exercise screen. The
 * companion factory wraps the id in a private NavDirections data class, and that class builds a
 * fresh Bundle carrying the id each time its arguments are read.
 */
package com.torlaria.gymup.training.presentation.wexercise_results

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class WExerciseResultsFragmentDirections private constructor() {
  private data class ActionWExerciseResultsFragmentToWExerciseFragment(
    public val wExerciseId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_wExerciseResultsFragment_to_wExerciseFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  public companion object {
    public fun actionWExerciseResultsFragmentToWExerciseFragment(wExerciseId: Long): NavDirections
        = ActionWExerciseResultsFragmentToWExerciseFragment(wExerciseId)
  }
}
