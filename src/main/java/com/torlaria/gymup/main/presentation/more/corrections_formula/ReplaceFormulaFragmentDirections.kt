/*
 * Describes a navigation action from the formula replacement screen to the exercises list. It
 * carries an exercise id, a selection flag and an optional import id. The companion factory fills
 * in defaults for the last two and returns the private action type as NavDirections.
 */
package com.torlaria.gymup.main.presentation.more.corrections_formula

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ReplaceFormulaFragmentDirections private constructor() {
  private data class ActionReplaceFormulaFragmentToThExercisesFragment(
    public val destThExerciseId: Long,
    public val selectionMode: Boolean = false,
    public val importGuid: String? = null,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_replaceFormulaFragment_to_thExercisesFragment

    /**
     * A new Bundle is built on every read. importGuid is stored even when it is null.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("destThExerciseId", this.destThExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        result.putString("importGuid", this.importGuid)
        return result
      }
  }

  public companion object {
    public fun actionReplaceFormulaFragmentToThExercisesFragment(
      destThExerciseId: Long,
      selectionMode: Boolean = false,
      importGuid: String? = null,
    ): NavDirections = ActionReplaceFormulaFragmentToThExercisesFragment(destThExerciseId,
        selectionMode, importGuid)
  }
}
