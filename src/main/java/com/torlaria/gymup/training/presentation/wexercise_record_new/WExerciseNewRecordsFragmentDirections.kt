/*
 * Builds the navigation action from the new-records screen to the exercise screen, carrying the
 * exercise id in its arguments.
 */
package com.torlaria.gymup.training.presentation.wexercise_record_new

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class WExerciseNewRecordsFragmentDirections private constructor() {
  private data class ActionWExerciseNewRecordsFragmentToWExerciseFragment(
    val wExerciseId: Long
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_wExerciseNewRecordsFragment_to_wExerciseFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The key must match the argument name the destination reads, and a fresh Bundle is built
        // on each access.
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  companion object {
    public fun actionWExerciseNewRecordsFragmentToWExerciseFragment(wExerciseId: Long):
        NavDirections = ActionWExerciseNewRecordsFragmentToWExerciseFragment(wExerciseId)
  }
}
