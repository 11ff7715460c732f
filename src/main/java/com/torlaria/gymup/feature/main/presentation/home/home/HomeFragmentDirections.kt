/*
 * Builds the navigation actions that leave the home screen, each as a NavDirections that pairs a
 * resource action id with a Bundle of arguments. Callers go through the companion factory
 * functions, since the private constructor means the outer class is never instantiated. Each
 * factory returns either a private data class that holds the typed arguments or, for the
 * argument-less workouts route, an ActionOnlyNavDirections. Every argument Bundle is rebuilt from
 * the stored fields on each read, under string keys that the destination must read back with the
 * same names and types.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class HomeFragmentDirections private constructor() {
  private data class ActionHomeFragmentToDateEventsDialog(
    public val time: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_homeFragment_to_dateEventsDialog

    /**
     * A getter rather than a stored value, so every access returns a new Bundle and changes to one
     * Bundle never reach the directions object.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The key "time" must match the argument name declared for the date events dialog, or the
        // dialog will not find the value.
        result.putLong("time", this.time)
        return result
      }
  }

  public companion object {
    public fun actionHomeFragmentToDateEventsDialog(time: Long): NavDirections =
        ActionHomeFragmentToDateEventsDialog(time)

    public fun actionHomeFragmentToWorkoutsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_workoutsFragment)

    /**
     * actionOnStart travels as a plain Int that this code does not check; its meaning is set by
     * the workout screen.
     */
    public fun actionHomeFragmentToWorkoutFragment(
      workoutId: Long,
      actionOnStart: Int
    ): NavDirections = ActionHomeFragmentToWorkoutFragment(workoutId, actionOnStart)

    /**
     * datesType is the only optional argument here; leaving it out still writes the key, holding
     * null.
     */
    public fun actionHomeFragmentToTrainingStatFragment(
      programId: Long,
      dayId: Long,
      startTime: Long,
      endTime: Long,
      datesType: String? = null
    ): NavDirections = ActionHomeFragmentToTrainingStatFragment(programId, dayId, startTime,
        endTime, datesType)

    /**
     * Because thExIds is an array, the data class equals compares it by reference, so two
     * directions with equal array contents are not equal.
     */
    public fun actionHomeFragmentToMuscleAnalyzeFragment(thExIds: LongArray,
        showBackView: Boolean): NavDirections = ActionHomeFragmentToMuscleAnalyzeFragment(thExIds,
        showBackView)

    public
        fun actionHomeFragmentToWorkoutInfoAeFragment(workoutId: Long, workoutIdCloned: Long,
        dayId: Long, startDate: Long): NavDirections = ActionHomeFragmentToWorkoutInfoAeFragment(
        workoutId, workoutIdCloned, dayId, startDate)
  }

  private data class ActionHomeFragmentToWorkoutFragment(
    public val workoutId: Long,
    public val actionOnStart: Int
  ) : NavDirections {
    public override val actionId: Int = R.id.action_homeFragment_to_workoutFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putInt("actionOnStart", this.actionOnStart)
        return result
      }
  }

  private data class ActionHomeFragmentToTrainingStatFragment(
    public val programId: Long,
    public val dayId: Long,
    public val startTime: Long,
    public val endTime: Long,
    public val datesType: String? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.action_homeFragment_to_trainingStatFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("dayId", this.dayId)
        result.putLong("startTime", this.startTime)
        result.putLong("endTime", this.endTime)
        // putString accepts null, so with the default a "datesType" entry holding null is present
        // in the Bundle.
        result.putString("datesType", this.datesType)
        return result
      }
  }

  private data class ActionHomeFragmentToMuscleAnalyzeFragment(
    public val thExIds: LongArray,
    public val showBackView: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_homeFragment_to_muscleAnalyzeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The Bundle gets the array itself, not a copy made here, so later changes to the caller's
        // array can show up in the passed arguments.
        result.putLongArray("thExIds", this.thExIds)
        result.putBoolean("showBackView", this.showBackView)
        return result
      }
  }

  private data class ActionHomeFragmentToWorkoutInfoAeFragment(
    public val workoutId: Long,
    public val workoutIdCloned: Long,
    public val dayId: Long,
    public val startDate: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_homeFragment_to_workoutInfoAeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // workoutId and workoutIdCloned go under separate keys, so the destination can receive
        // both ids at once.
        result.putLong("workoutId", this.workoutId)
        result.putLong("workoutIdCloned", this.workoutIdCloned)
        result.putLong("dayId", this.dayId)
        result.putLong("startDate", this.startDate)
        return result
      }
  }
}
