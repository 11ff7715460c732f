/*
 * Builds the navigation action from the program add/edit screen to the program screen, packing
 * programId and selectionMode under the same keys that ProgramFragmentArgs.fromBundle reads back.
 */
package com.torlaria.gymup.feature.program.presentation.program.addedit

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor leaves the companion factory as the only way to get an action.
 */
class ProgramInfoAeFragmentDirections private constructor() {
    private data class ActionProgramInfoAeFragmentToProgramFragment(
        val programId: Long,
        val selectionMode: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.action_programInfoAeFragment_to_programFragment

        override val arguments: Bundle
            get() {
                // A new Bundle is built each time arguments is read.
                val result = Bundle()
                result.putLong("programId", this.programId)
                result.putBoolean("selectionMode", this.selectionMode)
                return result
            }
    }

    companion object {
        fun actionProgramInfoAeFragmentToProgramFragment(programId: Long, selectionMode: Boolean): NavDirections = ActionProgramInfoAeFragmentToProgramFragment(programId, selectionMode)
    }
}
