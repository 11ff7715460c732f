/*
 * Builds the navigation actions that lead away from the programs screen, with one factory per
 * destination. Each factory returns a private NavDirections value that pairs a fixed action id
 * from R.id with the arguments that destination expects. The arguments property builds a fresh
 * Bundle on every read, so changes made to one returned Bundle do not reach the next. Because the
 * action classes are data classes, two directions built from the same values compare equal.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor leaves the companion factories as the only way to obtain these
 * directions.
 */
class ProgramsFragmentDirections private constructor() {
    companion object {
        fun actionProgramsFragmentToProgramFragment(programId: Long, selectionMode: Boolean):
                NavDirections = ActionProgramsFragmentToProgramFragment(programId, selectionMode)

        fun actionProgramsFragmentToThProgramsFragment(selectionMode: Boolean): NavDirections =
                ActionProgramsFragmentToThProgramsFragment(selectionMode)

        /**
         * Both values are written as Long under keys named after the parameters, so the receiving
         * side must read them with the same names and type.
         */
        fun actionProgramsFragmentToProgramInfoAeFragment(programId: Long, composeTime: Long):
                NavDirections = ActionProgramsFragmentToProgramInfoAeFragment(programId, composeTime)
    }

    private data class ActionProgramsFragmentToProgramFragment(
        val programId: Long,
        val selectionMode: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.action_programsFragment_to_programFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("programId", this.programId)
                result.putBoolean("selectionMode", this.selectionMode)
                return result
            }
    }

    /**
     * Only selectionMode is passed on this route; no program id is put in the Bundle.
     */
    private data class ActionProgramsFragmentToThProgramsFragment(
        val selectionMode: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.action_programsFragment_to_thProgramsFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("selectionMode", this.selectionMode)
                return result
            }
    }

    private data class ActionProgramsFragmentToProgramInfoAeFragment(
        val programId: Long,
        val composeTime: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_programsFragment_to_programInfoAeFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("programId", this.programId)
                result.putLong("composeTime", this.composeTime)
                return result
            }
    }
}
