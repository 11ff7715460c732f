/*
 * Builds the navigation requests that lead from the day screen to eight other screens. Each
 * private data class pairs one action id from R with the values that route carries, and packs
 * those values into a Bundle under fixed string keys. The companion's factory functions are the
 * only way to create these objects, and they hand them out typed as NavDirections. A navigation
 * controller reading a NavDirections takes actionId to choose the route and arguments as the
 * destination's input. Instances hold only their constructor values and share no state.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor means this class is never instantiated; it only groups the nested types
 * and the companion factories.
 */
class DayFragmentDirections private constructor() {
  /**
   * Carries the day and its program. The destination receives them under the keys "dayId" and
   * "programId".
   */
  private data class ActionDayFragmentToDayInfoAeFragment(
    public val dayId: Long,
    public val programId: Long,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_dayFragment_to_dayInfoAeFragment

    /**
     * A getter rather than a stored Bundle, so every read builds a new Bundle from the current
     * values, and callers never share one mutable Bundle.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("dayId", this.dayId)
        result.putLong("programId", this.programId)
        return result
      }
  }

  /**
   * Four Long values, all required. The keys in the getter must match exactly what the receiving
   * screen reads, so renaming a property alone does not change the key.
   */
  private data class ActionDayFragmentToWorkoutInfoAeFragment(
    public val workoutId: Long,
    public val workoutIdCloned: Long,
    public val dayId: Long,
    public val startDate: Long,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_dayFragment_to_workoutInfoAeFragment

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

  /**
   * Passes the array reference itself into the Bundle, not a copy of its contents.
   */
  private data class ActionDayFragmentToMuscleAnalyzeFragment(
    public val thExIds: LongArray,
    public val showBackView: Boolean,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_dayFragment_to_muscleAnalyzeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLongArray("thExIds", this.thExIds)
        result.putBoolean("showBackView", this.showBackView)
        return result
      }
  }

  /**
   * The comment text may be null; putString stores the null, and the receiver gets null for that
   * key rather than a missing entry.
   */
  private data class ActionDayFragmentToCommentFragment(
    public val originalComment: String?,
    public val type: Int,
    public val thExerciseId: Long,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_dayFragment_to_commentFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }

  /**
   * Only thExerciseId and selectionMode are required. The defaults still go into the Bundle, so
   * the key "nameForAdding" is always present, holding null when no name was given.
   */
  private data class ActionDayFragmentToThExerciseFragment(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_dayFragment_to_thExerciseFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
      }
  }

  /**
   * Has the same fields and keys as the superset route below. Only actionId tells the two routes
   * apart, so swapping the factory calls would open the wrong screen with valid-looking arguments.
   */
  private data class ActionDayFragmentToExerciseInfoAeFragment(
    public val entityType: Int,
    public val entityId: Long,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_dayFragment_to_exerciseInfoAeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        return result
      }
  }

  private data class ActionDayFragmentToSupersetInfoAeFragment(
    public val entityType: Int,
    public val entityId: Long,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_dayFragment_to_supersetInfoAeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        return result
      }
  }

  /**
   * A null datesType is stored as a null entry. The start and end times pass through unchanged,
   * and nothing here checks that startTime is at most endTime.
   */
  private data class ActionDayFragmentToTrainingStatFragment(
    public val programId: Long,
    public val dayId: Long,
    public val startTime: Long,
    public val endTime: Long,
    public val datesType: String? = null,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_dayFragment_to_trainingStatFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("dayId", this.dayId)
        result.putLong("startTime", this.startTime)
        result.putLong("endTime", this.endTime)
        result.putString("datesType", this.datesType)
        return result
      }
  }

  /**
   * Each factory returns the NavDirections interface, keeping the concrete private classes out of
   * callers' reach.
   */
  public companion object {
    public fun actionDayFragmentToDayInfoAeFragment(dayId: Long, programId: Long): NavDirections
        = ActionDayFragmentToDayInfoAeFragment(dayId, programId)

    public
        fun actionDayFragmentToWorkoutInfoAeFragment(
      workoutId: Long,
      workoutIdCloned: Long,
      dayId: Long,
      startDate: Long,
    ): NavDirections = ActionDayFragmentToWorkoutInfoAeFragment(workoutId, workoutIdCloned, dayId,
        startDate)

    public fun actionDayFragmentToMuscleAnalyzeFragment(thExIds: LongArray, showBackView: Boolean):
        NavDirections = ActionDayFragmentToMuscleAnalyzeFragment(thExIds, showBackView)

    public fun actionDayFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long,
    ): NavDirections = ActionDayFragmentToCommentFragment(originalComment, type, thExerciseId)

    /**
     * The Kotlin defaults apply at the call site. For example, calling it with (5, true) yields
     * nameForAdding null and isFromQuickView false in the Bundle.
     */
    public fun actionDayFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false,
    ): NavDirections = ActionDayFragmentToThExerciseFragment(thExerciseId, selectionMode,
        nameForAdding, isFromQuickView)

    public fun actionDayFragmentToExerciseInfoAeFragment(entityType: Int, entityId: Long):
        NavDirections = ActionDayFragmentToExerciseInfoAeFragment(entityType, entityId)

    public fun actionDayFragmentToSupersetInfoAeFragment(entityType: Int, entityId: Long):
        NavDirections = ActionDayFragmentToSupersetInfoAeFragment(entityType, entityId)

    public
        fun actionDayFragmentToTrainingStatFragment(
      programId: Long,
      dayId: Long,
      startTime: Long,
      endTime: Long,
      datesType: String? = null,
    ): NavDirections = ActionDayFragmentToTrainingStatFragment(programId, dayId, startTime, endTime,
        datesType)
  }
}
