/*
 * Builds the navigation action from the exercises screen to the single-exercise screen and packs
 * its four arguments into a Bundle for the navigation controller. The action class is private, so
 * callers reach it only through the companion factory, which returns it typed as NavDirections.
 */
package com.torlaria.gymup.feature.program.presentation.program.quickview

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ProgramQuickViewFragmentDirections private constructor() {
  private data class ActionThProgramExercisesFragmentToThExerciseFragment(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_thProgramExercisesFragment_to_thExerciseFragment

    /**
     * A fresh Bundle is built on each access. A null nameForAdding is still written, so the key is
     * present with a null value.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
      }
  }

  public companion object {
    /**
     * Callers that pass only the two required values get nameForAdding as null and isFromQuickView
     * as false.
     */
    public fun actionThProgramExercisesFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false,
    ): NavDirections =
        ActionThProgramExercisesFragmentToThExerciseFragment(thExerciseId, selectionMode,
        nameForAdding, isFromQuickView)
  }
}
