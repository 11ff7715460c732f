/*
 * Builds the navigation action from this screen to an exercise screen. It packs the exercise id
 * and flags into the Bundle that the destination reads.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ProgramQuickViewFragmentDirections private constructor() {
  private data class ActionThProgramExercisesFragmentToThExerciseFragment(
    val thExerciseId: Long,
    val selectionMode: Boolean,
    val nameForAdding: String? = null,
    val isFromQuickView: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_thProgramExercisesFragment_to_thExerciseFragment

    /**
     * A new Bundle is built on each read. nameForAdding is put even when it is null, and the two
     * defaulted arguments are always present.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
                result.putBoolean("selectionMode", this.selectionMode)
                result.putString("nameForAdding", this.nameForAdding)
                result.putBoolean("isFromQuickView", this.isFromQuickView)
                return result
      }
  }

  companion object {
    /**
     * The only way to obtain this action, since the class is private. The fragment passes only the
     * id and selectionMode, so the rest take their defaults.
     */
    fun actionThProgramExercisesFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false
    ): NavDirections =
        ActionThProgramExercisesFragmentToThExerciseFragment(thExerciseId, selectionMode,
        nameForAdding, isFromQuickView)
  }
}
