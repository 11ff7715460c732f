/*
 * Builds the navigation actions that leave the programs list screen. One is a bare action to the
 * filter screen. The other goes to the program info screen and carries a program id and a
 * hide-add-button flag as bundle arguments.
 */
package com.torlaria.gymup.feature.thprogram.presentation.thprograms.main

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ThProgramsFragmentDirections private constructor() {
  private data class ActionThProgramsFragmentToThProgramInfoFragment(
    val thProgramId: Long,
    val hideAddButton: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_thProgramsFragment_to_thProgramInfoFragment

    /**
     * A new Bundle is built on every read, and the destination gets its values under the keys
     * "thProgramId" and "hideAddButton".
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thProgramId", this.thProgramId)
        result.putBoolean("hideAddButton", this.hideAddButton)
        return result
      }
  }

  companion object {
    fun actionThProgramsFragmentToThProgramsFilterFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_thProgramsFragment_to_thProgramsFilterFragment)

    fun actionThProgramsFragmentToThProgramInfoFragment(
      thProgramId: Long,
      hideAddButton: Boolean
    ): NavDirections = ActionThProgramsFragmentToThProgramInfoFragment(thProgramId, hideAddButton)
  }
}
