/*
 * Builds the navigation action from the replace-formula screen to the exercise list. The private
 * data class holds the two arguments, and the companion factory is the only way to create it.
 */
package com.torlaria.gymup.more.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ReplaceFormulaFragmentDirections private constructor() {
  private data class ActionReplaceFormulaFragmentToThExercisesFragment(
    val destThExerciseId: Long = -1L,
    val selectionMode: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_replaceFormulaFragment_to_thExercisesFragment

    /**
     * Keys must match the argument names the destination reads.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putLong("destThExerciseId", this.destThExerciseId)
      result.putBoolean("selectionMode", this.selectionMode)
      return result
    }
  }

  companion object {
    fun actionReplaceFormulaFragmentToThExercisesFragment(destThExerciseId: Long = -1L,
        selectionMode: Boolean = false): NavDirections =
        ActionReplaceFormulaFragmentToThExercisesFragment(destThExerciseId, selectionMode)
  }
}
