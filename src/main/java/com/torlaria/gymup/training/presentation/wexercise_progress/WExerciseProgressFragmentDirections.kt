/*
 * Builds the navigation request that carries one Long, under the key "wExerciseId", along the
 * action whose id is set in actionId. Callers get it only through the companion factory.
 */
package com.torlaria.gymup.training.presentation.wexercise_progress

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class WExerciseProgressFragmentDirections private constructor() {
  companion object {
    fun actionWExerciseProgressFragmentToWExerciseFragment(wExerciseId: Long):
        NavDirections = ActionWExerciseProgressFragmentToWExerciseFragment(wExerciseId)
  }

  private data class ActionWExerciseProgressFragmentToWExerciseFragment(
    val wExerciseId: Long
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_WExerciseProgressFragment_to_wExerciseFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Every read of arguments creates a new bundle that holds only the one id.
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }
}
