/*
 * Builds the navigation action from the replace screen to the exercise list and packs its three
 * arguments into a Bundle. Callers reach it only through the companion factory, which returns the
 * plain NavDirections interface. The data class itself stays private.
 */
package com.torlaria.gymup.feature.main.presentation.more.corrections.thexercise

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ReplaceThExerciseFragmentDirections private constructor() {
  /**
   * Defaults of false and null apply when a caller passes only the id.
   */
  private data class ActionReplaceThExerciseFragmentToThExercisesFragment(
    public val destThExerciseId: Long,
    public val selectionMode: Boolean = false,
    public val importGuid: String? = null,
  ) : NavDirections {
    public override val actionId: Int
      get() = R.id.action_replaceThExerciseFragment_to_thExercisesFragment

    /**
     * Every read builds a fresh Bundle with all three keys; importGuid is stored even when null.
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
    public fun actionReplaceThExerciseFragmentToThExercisesFragment(
      destThExerciseId: Long,
      selectionMode: Boolean = false,
      importGuid: String? = null,
    ): NavDirections =
        ActionReplaceThExerciseFragmentToThExercisesFragment(destThExerciseId, selectionMode,
        importGuid)
  }
}
