/*
 * Builds navigation requests from the workouts screen to four destinations: a workout, training
 * statistics, a workout info editor and a user list. Each public factory in the companion object
 * wraps its arguments in a private data class that implements NavDirections, pairing a fixed
 * action id with a Bundle of arguments. A caller hands the returned object to navigation, which
 * reads actionId and then arguments; the string keys must match what each destination reads back.
 */
package com.torlaria.gymup.feature.training.presentation.workouts

import android.`annotation`.SuppressLint
import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor means no instance is ever made; only the companion factories are used.
 */
class WorkoutsFragmentDirections private constructor() {
  /**
   * Being a data class, two requests with equal workoutId and actionOnStart compare equal.
   */
  private data class ActionWorkoutsFragmentToWorkoutFragment(
    public val workoutId: Long,
    public val actionOnStart: Int
  ) : NavDirections {
    public override val actionId: Int = R.id.action_workoutsFragment_to_workoutFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putInt("actionOnStart", this.actionOnStart)
        return result
      }
  }

  private data class ActionWorkoutsFragmentToTrainingStatFragment(
    public val programId: Long,
    public val dayId: Long,
    public val startTime: Long,
    public val endTime: Long,
    public val datesType: String? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.action_workoutsFragment_to_trainingStatFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("dayId", this.dayId)
        result.putLong("startTime", this.startTime)
        result.putLong("endTime", this.endTime)
        // With the default null, the key is still written, holding a null value rather than being
        // absent.
        result.putString("datesType", this.datesType)
        return result
      }
  }

  /**
   * No parameter has a default, so callers must supply all four Long values.
   */
  private data class ActionWorkoutsFragmentToWorkoutInfoAeFragment(
    public val workoutId: Long,
    public val workoutIdCloned: Long,
    public val dayId: Long,
    public val startDate: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_workoutsFragment_to_workoutInfoAeFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putLong("workoutIdCloned", this.workoutIdCloned)
        result.putLong("dayId", this.dayId)
        result.putLong("startDate", this.startDate)
        return result
      }
  }

  private data class ActionWorkoutsFragmentToUsersFragment(
    public val selectionMode: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_workoutsFragment_to_usersFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        // The key is written even for the default false, so the destination always finds it.
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  public companion object {
    public fun actionWorkoutsFragmentToWorkoutFragment(workoutId: Long, actionOnStart: Int):
        NavDirections = ActionWorkoutsFragmentToWorkoutFragment(workoutId, actionOnStart)

    public fun actionWorkoutsFragmentToTrainingStatFragment(
      programId: Long,
      dayId: Long,
      startTime: Long,
      endTime: Long,
      datesType: String? = null
    ): NavDirections = ActionWorkoutsFragmentToTrainingStatFragment(programId, dayId, startTime,
        endTime, datesType)

    public fun actionWorkoutsFragmentToWorkoutInfoAeFragment(
      workoutId: Long,
      workoutIdCloned: Long,
      dayId: Long,
      startDate: Long
    ): NavDirections = ActionWorkoutsFragmentToWorkoutInfoAeFragment(workoutId, workoutIdCloned,
        dayId, startDate)

    public fun actionWorkoutsFragmentToUsersFragment(selectionMode: Boolean = false):
        NavDirections = ActionWorkoutsFragmentToUsersFragment(selectionMode)
  }
}
