/*
 * Builds the navigation requests that leave the home screen, one per destination. Each private
 * data class pairs a fixed action id with the values it carries and packs them into a Bundle under
 * keys that match the constructor parameter names. Callers get instances only through the
 * companion factory functions. Those functions return the plain NavDirections type, so the
 * concrete classes stay hidden. The one destination that takes no arguments reuses
 * ActionOnlyNavDirections instead of a class of its own.
 */
package com.torlaria.gymup.main.presentation.home.home

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.torlaria.gymup.R

/**
 * The private constructor means this type is never instantiated; only its companion functions are
 * used.
 */
class HomeFragmentDirections private constructor() {
  /**
   * Data class equality compares time, so two requests for the same moment are equal.
   */
  private data class ActionHomeFragmentToDateEventsDialog(
    public val time: Long,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_homeFragment_to_dateEventsDialog

    public override val arguments: Bundle
      get() {
        // A new Bundle is built on every read of arguments, so a receiver that mutates it cannot
        // alter later reads.
        val result = Bundle()
        result.putLong("time", this.time)
        return result
      }
  }

  /**
   * Data class equality compares thExIds by array reference, not by contents, so equal ids in
   * different arrays make unequal requests.
   */
  private data class ActionHomeFragmentToMuscleAnalyzeFragment(
    public val thExIds: LongArray,
    public val showBackView: Boolean,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_homeFragment_to_muscleAnalyzeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The array itself is handed to the Bundle rather than a copy made here.
        result.putLongArray("thExIds", this.thExIds)
        result.putBoolean("showBackView", this.showBackView)
        return result
      }
  }

  /**
   * Four required longs plus an optional datesType that defaults to null.
   */
  private data class ActionHomeFragmentToTrainingStatFragment(
    public val programId: Long,
    public val dayId: Long,
    public val startTime: Long,
    public val endTime: Long,
    public val datesType: String? = null,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_homeFragment_to_trainingStatFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("dayId", this.dayId)
        result.putLong("startTime", this.startTime)
        result.putLong("endTime", this.endTime)
        // When datesType is left at its default, the key is still written, holding null.
        result.putString("datesType", this.datesType)
        return result
      }
  }

  /**
   * actionOnStart is passed through unchanged as an Int; callers choose its value.
   */
  private data class ActionHomeFragmentToWorkoutFragment(
    public val workoutId: Long,
    public val actionOnStart: Int,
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

  /**
   * workoutId and workoutIdCloned are separate longs, both always written even when a caller has
   * no use for one.
   */
  private data class ActionHomeFragmentToWorkoutInfoAeFragment(
    public val workoutId: Long,
    public val workoutIdCloned: Long,
    public val dayId: Long,
    public val startDate: Long,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_homeFragment_to_workoutInfoAeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putLong("workoutIdCloned", this.workoutIdCloned)
        result.putLong("dayId", this.dayId)
        result.putLong("startDate", this.startDate)
        return result
      }
  }

  companion object {
    public fun actionHomeFragmentToDateEventsDialog(time: Long): NavDirections =
        ActionHomeFragmentToDateEventsDialog(time)

    /**
     * This destination carries no arguments, so it needs no data class.
     */
    public fun actionHomeFragmentToWorkoutsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_workoutsFragment)

    public fun actionHomeFragmentToWorkoutFragment(workoutId: Long, actionOnStart: Int):
        NavDirections = ActionHomeFragmentToWorkoutFragment(workoutId, actionOnStart)

    /**
     * The null default for datesType mirrors the data class default, so omitting it yields a null
     * string in the Bundle.
     */
    public fun actionHomeFragmentToTrainingStatFragment(
      programId: Long,
      dayId: Long,
      startTime: Long,
      endTime: Long,
      datesType: String? = null,
    ): NavDirections = ActionHomeFragmentToTrainingStatFragment(programId, dayId, startTime, endTime,
        datesType)

    public fun actionHomeFragmentToMuscleAnalyzeFragment(thExIds: LongArray, showBackView: Boolean):
        NavDirections = ActionHomeFragmentToMuscleAnalyzeFragment(thExIds, showBackView)

    public fun actionHomeFragmentToWorkoutInfoAeFragment(
      workoutId: Long,
      workoutIdCloned: Long,
      dayId: Long,
      startDate: Long,
    ): NavDirections = ActionHomeFragmentToWorkoutInfoAeFragment(workoutId, workoutIdCloned, dayId,
        startDate)
  }
}
