/*
 * Builds the navigation request from the program info screen to the program screen, carrying a
 * program id and a selection-mode flag.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ProgramInfoAeFragmentDirections private constructor() {
  private data class ActionProgramInfoAeFragmentToProgramFragment(
    val programId: Long,
    val selectionMode: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_programInfoAeFragment_to_programFragment

    /**
     * Writes exactly the keys that ProgramFragmentArgs.fromBundle requires, and dropping either
     * one would make that method throw.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  companion object {
    fun actionProgramInfoAeFragmentToProgramFragment(programId: Long, selectionMode: Boolean):
        NavDirections = ActionProgramInfoAeFragmentToProgramFragment(programId, selectionMode)
  }
}
