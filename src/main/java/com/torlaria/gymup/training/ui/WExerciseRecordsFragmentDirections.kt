/*
 * Provides the single navigation action out of the records screen, to the exercise screen. It is a
 * NavDirections object that holds the action id and builds a new Bundle with "wExerciseId" on each
 * read of arguments. Only the companion function can create it.
 */
package com.torlaria.gymup.training.ui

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
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  companion object {
    fun actionWExerciseRecordsFragmentToWExerciseFragment(wExerciseId: Long): NavDirections =
        ActionWExerciseRecordsFragmentToWExerciseFragment(wExerciseId)
  }
}
