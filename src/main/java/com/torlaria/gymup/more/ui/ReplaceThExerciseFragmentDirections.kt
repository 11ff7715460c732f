/*
 * Builds the navigation action from the replace screen to the exercise list, carrying the
 * preselected exercise id and a selection-mode flag.
 */
package com.torlaria.gymup.more.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ReplaceThExerciseFragmentDirections private constructor() {
  companion object {
    fun actionReplaceThExerciseFragmentToThExercisesFragment(destThExerciseId: Long = -1L,
        selectionMode: Boolean = false): NavDirections =
        ActionReplaceThExerciseFragmentToThExercisesFragment(destThExerciseId, selectionMode)
  }

  private data class ActionReplaceThExerciseFragmentToThExercisesFragment(
    public val destThExerciseId: Long = -1L,
    public val selectionMode: Boolean = false,
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_replaceThExerciseFragment_to_thExercisesFragment

    /**
     * A new Bundle is built on each read; its keys must match the argument names the destination
     * reads, and -1 means no exercise is preselected.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("destThExerciseId", this.destThExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }
}
