/*
 * Provides the single navigation action out of the progress screen, to the exercise screen. It is
 * a NavDirections object that carries the action id and a fresh Bundle with the "wExerciseId" key.
 * The private constructor and the private data class leave the companion function as the only way
 * to build it.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class WExerciseProgressFragmentDirections private constructor() {
  private data class ActionWExerciseProgressFragmentToWExerciseFragment(
    val wExerciseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_WExerciseProgressFragment_to_wExerciseFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  companion object {
    fun actionWExerciseProgressFragmentToWExerciseFragment(wExerciseId: Long): NavDirections =
        ActionWExerciseProgressFragmentToWExerciseFragment(wExerciseId)
  }
}
