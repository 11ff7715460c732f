/*
 * Builds the NavDirections for the four actions that leave the workout add/edit screen. Callers
 * use only the companion factory functions, which wrap their parameters in private data classes.
 * Each data class pairs a fixed R.id action with a Bundle that is built again on every read of
 * arguments. The private constructor means the outer class is never instantiated and only groups
 * the factories.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class WorkoutInfoAeFragmentDirections private constructor() {
  /**
   * Its defaults match the factory's defaults, so addingTime is the only value a caller must
   * supply.
   */
  private data class ActionWorkoutInfoAeFragmentToProgramsFragment(
    val addingTime: Long,
    val selectionMode: Boolean = false,
    val addOnOpen: Boolean = false,
    val importCode: String? = null
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_workoutInfoAeFragment_to_programsFragment

    /**
     * A new Bundle is made on each read, so changing a bundle that was returned does not affect
     * later reads.
     */
    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        result.putBoolean("selectionMode", this.selectionMode)
        result.putBoolean("addOnOpen", this.addOnOpen)
        result.putLong("addingTime", this.addingTime)
        // A null importCode is still written, so the bundle holds the key with a null value rather
        // than leaving the key out.
        result.putString("importCode", this.importCode)
        return result
      }
  }

  private data class ActionWorkoutInfoAeFragmentToProgramFragment(
    val programId: Long,
    val selectionMode: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_workoutInfoAeFragment_to_programFragment

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  private data class ActionWorkoutInfoAeFragmentToDayFragment(
    val dayId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_workoutInfoAeFragment_to_dayFragment

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        result.putLong("dayId", this.dayId)
        return result
      }
  }

  private data class ActionWorkoutInfoAeFragmentToWorkoutFragment(
    val workoutId: Long,
    val actionOnStart: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_workoutInfoAeFragment_to_workoutFragment

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        // actionOnStart is passed through as an Int without any check here.
        result.putInt("actionOnStart", this.actionOnStart)
        return result
      }
  }

  companion object {
    /**
     * For example, a call with only addingTime = 5 gives selectionMode=false, addOnOpen=false,
     * addingTime=5 and importCode=null.
     */
    fun actionWorkoutInfoAeFragmentToProgramsFragment(
      addingTime: Long,
      selectionMode: Boolean = false,
      addOnOpen: Boolean = false,
      importCode: String? = null
    ): NavDirections =
        ActionWorkoutInfoAeFragmentToProgramsFragment(addingTime, selectionMode, addOnOpen,
        importCode)

    fun actionWorkoutInfoAeFragmentToProgramFragment(programId: Long, selectionMode: Boolean):
        NavDirections = ActionWorkoutInfoAeFragmentToProgramFragment(programId, selectionMode)

    fun actionWorkoutInfoAeFragmentToDayFragment(dayId: Long): NavDirections =
        ActionWorkoutInfoAeFragmentToDayFragment(dayId)

    fun actionWorkoutInfoAeFragmentToWorkoutFragment(workoutId: Long, actionOnStart: Int):
        NavDirections = ActionWorkoutInfoAeFragmentToWorkoutFragment(workoutId, actionOnStart)
  }
}
