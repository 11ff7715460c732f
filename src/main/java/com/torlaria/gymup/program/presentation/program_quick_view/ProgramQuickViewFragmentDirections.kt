/*
 * Builds the NavDirections for the navigation action named by
 * R.id.action_thProgramExercisesFragment_to_thExerciseFragment. The companion factory wraps four
 * arguments in a private data class. Its arguments getter packs them into a new Bundle each time
 * it is read, using keys that the destination must declare under the same names.
 */
package com.torlaria.gymup.program.presentation.program_quick_view

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor leaves the companion factory as the only usable entry point.
 */
class ProgramQuickViewFragmentDirections private constructor() {
  private data class ActionThProgramExercisesFragmentToThExerciseFragment(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_thProgramExercisesFragment_to_thExerciseFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // When nameForAdding is null it is stored as a null string under its key rather than left
        // out. The destination still finds the key.
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
      }
  }

  public companion object {
    public fun actionThProgramExercisesFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false
    ): NavDirections =
        ActionThProgramExercisesFragmentToThExerciseFragment(thExerciseId, selectionMode,
        nameForAdding, isFromQuickView)
  }
}
