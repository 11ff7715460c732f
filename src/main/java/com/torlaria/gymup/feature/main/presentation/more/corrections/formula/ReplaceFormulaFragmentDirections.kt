/*
 * Builds the navigation action from the formula screen to the exercise list, carrying its
 * arguments in a Bundle. The action class is private, so the companion factory is the only way to
 * create it; it forwards the selected exercise id, the selection flag and an optional import guid,
 * with the last two defaulting to false and null.
 */
package com.torlaria.gymup.feature.main.presentation.more.corrections.formula

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ReplaceFormulaFragmentDirections private constructor() {
  private data class ActionReplaceFormulaFragmentToThExercisesFragment(
    public val destThExerciseId: Long,
    public val selectionMode: Boolean = false,
    public val importGuid: String? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.action_replaceFormulaFragment_to_thExercisesFragment

    /**
     * A new Bundle is built on every read, so changes to a returned Bundle never reach the action.
     */
    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("destThExerciseId", this.destThExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // The key is written even when importGuid is null, so the Bundle always holds all three
        // entries.
        result.putString("importGuid", this.importGuid)
        return result
      }
  }

  companion object {
    fun actionReplaceFormulaFragmentToThExercisesFragment(
      destThExerciseId: Long,
      selectionMode: Boolean = false,
      importGuid: String? = null
    ): NavDirections = ActionReplaceFormulaFragmentToThExercisesFragment(
        destThExerciseId,
        selectionMode,
        importGuid
    )
  }
}
