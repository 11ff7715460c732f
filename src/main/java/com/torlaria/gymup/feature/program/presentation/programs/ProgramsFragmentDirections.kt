/*
 * Builds the navigation requests for the four actions that leave the programs screen. Each private
 * data class pairs an action id from R with its arguments, packed into a Bundle under fixed keys
 * that the target screen reads back. The outer constructor and all the classes are private, so the
 * companion factory functions are the only way to obtain these objects. Because they are data
 * classes, two directions with equal arguments compare equal.
 */
package com.torlaria.gymup.feature.program.presentation.programs

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ProgramsFragmentDirections private constructor() {
    private data class ActionProgramsFragmentToProgramFragment(
        val programId: Long,
        val selectionMode: Boolean
    ) : NavDirections {
        /**
         * The navigation component looks up this action id to find the destination and its
         * arguments.
         */
        override val actionId: Int = R.id.action_programsFragment_to_programFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
          get() {
            // A new Bundle is built on every read of arguments, so changing a returned bundle has
            // no effect on later reads.
            val result = Bundle()
            result.putLong("programId", this.programId)
            result.putBoolean("selectionMode", this.selectionMode)
            return result
          }
    }

    private data class ActionProgramsFragmentToProgramInfoAeFragment(
        val programId: Long,
        val composeTime: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_programsFragment_to_programInfoAeFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
          get() {
            val result = Bundle()
            // Both values go in as longs, so the receiving side must read "programId" and
            // "composeTime" as longs.
            result.putLong("programId", this.programId)
            result.putLong("composeTime", this.composeTime)
            return result
          }
    }

    private data class ActionProgramsFragmentToThProgramsFragment(
        val selectionMode: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.action_programsFragment_to_thProgramsFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
          get() {
            val result = Bundle()
            result.putBoolean("selectionMode", this.selectionMode)
            return result
          }
    }

    private data class ActionProgramsFragmentToUsersFragment(
        val selectionMode: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_programsFragment_to_usersFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
          get() {
            val result = Bundle()
            result.putBoolean("selectionMode", this.selectionMode)
            return result
          }
    }

    companion object {
        /**
         * The factories return the NavDirections interface, so callers see only actionId and
         * arguments, never the concrete class.
         */
        fun actionProgramsFragmentToProgramFragment(programId: Long, selectionMode: Boolean):
                NavDirections = ActionProgramsFragmentToProgramFragment(programId, selectionMode)

        fun actionProgramsFragmentToThProgramsFragment(selectionMode: Boolean): NavDirections =
            ActionProgramsFragmentToThProgramsFragment(selectionMode)

        fun actionProgramsFragmentToProgramInfoAeFragment(programId: Long, composeTime: Long):
                NavDirections = ActionProgramsFragmentToProgramInfoAeFragment(programId,
                composeTime)

        /**
         * The default of false here matches the data class default, so calling with no argument
         * sends "selectionMode" as false.
         */
        fun actionProgramsFragmentToUsersFragment(selectionMode: Boolean = false): NavDirections =
            ActionProgramsFragmentToUsersFragment(selectionMode)
    }
}
