/*
 * Builds the navigation request that carries one Long, under the key "wExerciseId", along the
 * action whose id is set in actionId; the companion factory is the only way to create it because
 * the class and its constructor are private.
 */
package com.torlaria.gymup.training.presentation.wexercise_history

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class WExerciseHistoryFragmentDirections private constructor() {
  companion object {
    fun actionWExerciseHistoryFragmentToWExerciseFragment(wExerciseId: Long):
        NavDirections = ActionWExerciseHistoryFragmentToWExerciseFragment(wExerciseId)
  }

  private data class ActionWExerciseHistoryFragmentToWExerciseFragment(
    val wExerciseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_WExerciseHistoryFragment_to_wExerciseFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // A new Bundle is built on each read, so changing the returned bundle does not change the
        // stored id.
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }
}
