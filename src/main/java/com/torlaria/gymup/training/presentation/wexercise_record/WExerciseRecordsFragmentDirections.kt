/*
 * Builds the navigation action from the records screen to the exercise screen. Callers go through
 * the companion factory, which wraps the id in a private action class.
 */
package com.torlaria.gymup.training.presentation.wexercise_record

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class WExerciseRecordsFragmentDirections private constructor() {
  private data class ActionWExerciseRecordsFragmentToWExerciseFragment(
    val wExerciseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_WExerciseRecordsFragment_to_wExerciseFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // A new Bundle is built on each read, with the id stored under the key wExerciseId.
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  companion object {
    public fun actionWExerciseRecordsFragmentToWExerciseFragment(wExerciseId: Long): NavDirections
        = ActionWExerciseRecordsFragmentToWExerciseFragment(wExerciseId)
  }
}
