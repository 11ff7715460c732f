/*
 * Supplies the navigation actions that leave the exercise list: one opens a single exercise screen
 * with its arguments in a Bundle, and one opens the filter screen with no arguments. The private
 * constructor leaves the companion functions as the only entry points. Each NavDirection they
 * return pairs an action id with its arguments.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ThExercisesFragmentDirections private constructor() {
  private data class ActionThExercisesFragmentToThExerciseFragment(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_thExercisesFragment_to_thExerciseFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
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
    public
        fun actionThExercisesFragmentToThExerciseFragment(thExerciseId: Long, selectionMode: Boolean,
        nameForAdding: String? = null, isFromQuickView: Boolean = false): NavDirections =
        ActionThExercisesFragmentToThExerciseFragment(thExerciseId, selectionMode, nameForAdding, isFromQuickView)

    public
        fun actionThExercisesFragmentToThExercisesFilterFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_thExercisesFragment_to_thExercisesFilterFragment)
  }
}
