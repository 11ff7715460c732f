/*
 * Builds navigation directions from the workout info screen to the programs list, a single
 * program, a day and a workout. Each private data class pairs a fixed action resource id with
 * argument values and turns them into a Bundle keyed by the parameter names. Callers reach these
 * classes only through the companion functions, which return them typed as NavDirections.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor leaves the companion object as the only entry point.
 */
public class WorkoutInfoAeFragmentDirections private constructor() {
  private data class ActionWorkoutInfoAeFragmentToProgramsFragment(
    val selectionMode: Boolean = false,
    val addOnOpen: Boolean = false,
    val addingTime: Long = -1L,
    val importCode: String? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.action_workoutInfoAeFragment_to_programsFragment

    /**
     * A new Bundle is built on every read. Default values such as false, -1L and a null importCode
     * are still written, so all four keys are always present for the receiving screen.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("selectionMode", this.selectionMode)
        result.putBoolean("addOnOpen", this.addOnOpen)
        result.putLong("addingTime", this.addingTime)
        result.putString("importCode", this.importCode)
        return result
      }
  }

  private data class ActionWorkoutInfoAeFragmentToProgramFragment(
    public val programId: Long,
    public val selectionMode: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_workoutInfoAeFragment_to_programFragment

    /**
     * Both keys are always written, because neither parameter has a default.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  private data class ActionWorkoutInfoAeFragmentToDayFragment(
    public val dayId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_workoutInfoAeFragment_to_dayFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("dayId", this.dayId)
        return result
      }
  }

  private data class ActionWorkoutInfoAeFragmentToWorkoutFragment(
    public val workoutId: Long,
    public val actionOnStart: Int = -1
  ) : NavDirections {
    public override val actionId: Int = R.id.action_workoutInfoAeFragment_to_workoutFragment

    /**
     * actionOnStart is stored as an Int, and when the caller omits it, -1 is written.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putInt("actionOnStart", this.actionOnStart)
        return result
      }
  }

  public companion object {
    /**
     * With every parameter defaulted, a call with no arguments yields false, false, -1L and null.
     */
    public fun actionWorkoutInfoAeFragmentToProgramsFragment(
      selectionMode: Boolean = false,
      addOnOpen: Boolean = false,
      addingTime: Long = -1L,
      importCode: String? = null
    ): NavDirections = ActionWorkoutInfoAeFragmentToProgramsFragment(selectionMode, addOnOpen,
        addingTime, importCode)

    /**
     * Unlike the programs action, both arguments must be passed.
     */
    public fun actionWorkoutInfoAeFragmentToProgramFragment(programId: Long, selectionMode: Boolean):
        NavDirections = ActionWorkoutInfoAeFragmentToProgramFragment(programId, selectionMode)

    public fun actionWorkoutInfoAeFragmentToDayFragment(dayId: Long): NavDirections =
        ActionWorkoutInfoAeFragmentToDayFragment(dayId)

    public fun actionWorkoutInfoAeFragmentToWorkoutFragment(workoutId: Long,
        actionOnStart: Int = -1): NavDirections = ActionWorkoutInfoAeFragmentToWorkoutFragment(workoutId,
        actionOnStart)
  }
}
