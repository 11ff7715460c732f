/*
 * Builds the navigation actions that leave the programs list screen. One carries a program id and
 * a flag for hiding the add button. The other opens the filter screen with no arguments. Callers
 * hand the returned NavDirections to a NavController, which reads actionId and arguments.
 */
package com.torlaria.gymup.program.presentation.th_programs

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.torlaria.gymup.R

class ThProgramsFragmentDirections private constructor() {
  companion object {
    fun actionThProgramsFragmentToThProgramInfoFragment(
      thProgramId: Long,
      hideAddButton: Boolean,
    ): NavDirections = ActionThProgramsFragmentToThProgramInfoFragment(thProgramId, hideAddButton)

    fun actionThProgramsFragmentToThProgramsFilterFragment(): NavDirections =
      ActionOnlyNavDirections(R.id.action_thProgramsFragment_to_thProgramsFilterFragment)
  }

  private data class ActionThProgramsFragmentToThProgramInfoFragment(
    val thProgramId: Long,
    val hideAddButton: Boolean,
  ) : NavDirections {
    override val actionId: Int = R.id.action_thProgramsFragment_to_thProgramInfoFragment

    /**
     * A fresh Bundle is built on each read, and the values go under exactly the keys "thProgramId"
     * and "hideAddButton".
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thProgramId", this.thProgramId)
        result.putBoolean("hideAddButton", this.hideAddButton)
        return result
      }
  }
}
