/*
 * Packages each navigation action leaving the day screen as a NavDirections object for a
 * NavController to follow. Each companion factory builds a private data class that holds the
 * arguments. That class's actionId names the navigation action, and its arguments getter copies
 * the fields into a Bundle under fixed string keys. The receiving screen must read the same key
 * strings and types, so renaming a key on one side alone breaks argument passing.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor means no instance of the outer class can be made; callers use only the
 * companion factories.
 */
class DayFragmentDirections private constructor() {
  /**
   * Both ids are required, so every caller must supply a day and a program.
   */
  private data class ActionDayFragmentToDayInfoAeFragment(
    public val dayId: Long,
    public val programId: Long
  ) : NavDirections {
    override public val actionId: Int = R.id.action_dayFragment_to_dayInfoAeFragment

    override public val arguments: Bundle
      get() {
        // The getter builds a fresh Bundle on each read, so changing one returned Bundle does not
        // affect later reads.
        val result = Bundle()
        result.putLong("dayId", this.dayId)
        result.putLong("programId", this.programId)
        return result
      }
  }

  /**
   * All four fields default to -1. For example, actionDayFragmentToWorkoutInfoAeFragment(dayId =
   * 5) packs workoutId -1, workoutIdCloned -1, dayId 5 and startDate -1.
   */
  private data class ActionDayFragmentToWorkoutInfoAeFragment(
    public val workoutId: Long = -1,
    public val workoutIdCloned: Long = -1,
    public val dayId: Long = -1,
    public val startDate: Long = -1
  ) : NavDirections {
    override public val actionId: Int = R.id.action_dayFragment_to_workoutInfoAeFragment

    override public val arguments: Bundle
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
   * Because the field is a LongArray, the data class's equals and hashCode compare the array by
   * identity, not by content. Two directions holding equal ids in different arrays are therefore
   * unequal.
   */
  private data class ActionDayFragmentToMuscleAnalyzeFragment(
    public val thExIds: LongArray,
    public val showBackView: Boolean
  ) : NavDirections {
    override public val actionId: Int = R.id.action_dayFragment_to_muscleAnalyzeFragment

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLongArray("thExIds", this.thExIds)
        result.putBoolean("showBackView", this.showBackView)
        return result
      }
  }

  /**
   * Only thExerciseId has a default, so originalComment and type must always be given.
   */
  private data class ActionDayFragmentToCommentFragment(
    public val originalComment: String?,
    public val type: Int,
    public val thExerciseId: Long = -1
  ) : NavDirections {
    override public val actionId: Int = R.id.action_dayFragment_to_commentFragment

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        // A null comment is still stored under its key, so the receiver finds the key present with
        // a null value.
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }

  private data class ActionDayFragmentToThExerciseFragment(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false
  ) : NavDirections {
    override public val actionId: Int = R.id.action_dayFragment_to_thExerciseFragment

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // nameForAdding defaults to null and is written even when null, as in the comment action.
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
      }
  }

  /**
   * This class has the same fields and keys as the superset action below. Only actionId tells the
   * two apart, so choosing the wrong factory silently opens the other screen.
   */
  private data class ActionDayFragmentToExerciseInfoAeFragment(
    public val entityType: Int,
    public val entityId: Long
  ) : NavDirections {
    override public val actionId: Int = R.id.action_dayFragment_to_exerciseInfoAeFragment

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        return result
      }
  }

  private data class ActionDayFragmentToSupersetInfoAeFragment(
    public val entityType: Int,
    public val entityId: Long
  ) : NavDirections {
    override public val actionId: Int = R.id.action_dayFragment_to_supersetInfoAeFragment

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        return result
      }
  }

  private data class ActionDayFragmentToTrainingStatFragment(
    public val programId: Long,
    public val dayId: Long,
    public val startTime: Long,
    public val endTime: Long,
    public val datesType: String? = null
  ) : NavDirections {
    /**
     * The startTime and endTime values are passed through unchanged, with no check that startTime
     * precedes endTime.
     */
    override public val actionId: Int = R.id.action_dayFragment_to_trainingStatFragment

    override public val arguments: Bundle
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
   * Each factory's return type is NavDirections, which keeps the private classes hidden. Its
   * parameters and defaults mirror the class it constructs.
   */
  public companion object {
    public fun actionDayFragmentToDayInfoAeFragment(dayId: Long, programId: Long): NavDirections =
        ActionDayFragmentToDayInfoAeFragment(dayId, programId)

    /**
     * Since every parameter has a default, callers typically pass named arguments to set only the
     * ids they need.
     */
    public fun actionDayFragmentToWorkoutInfoAeFragment(
      workoutId: Long = -1,
      workoutIdCloned: Long = -1,
      dayId: Long = -1,
      startDate: Long = -1
    ): NavDirections = ActionDayFragmentToWorkoutInfoAeFragment(workoutId, workoutIdCloned, dayId,
        startDate)

    public fun actionDayFragmentToMuscleAnalyzeFragment(thExIds: LongArray, showBackView: Boolean):
        NavDirections = ActionDayFragmentToMuscleAnalyzeFragment(thExIds, showBackView)

    public fun actionDayFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long = -1
    ): NavDirections = ActionDayFragmentToCommentFragment(originalComment, type, thExerciseId)

    public fun actionDayFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false
    ): NavDirections = ActionDayFragmentToThExerciseFragment(thExerciseId, selectionMode,
        nameForAdding, isFromQuickView)

    public fun actionDayFragmentToExerciseInfoAeFragment(entityType: Int, entityId: Long):
        NavDirections = ActionDayFragmentToExerciseInfoAeFragment(entityType, entityId)

    public fun actionDayFragmentToSupersetInfoAeFragment(entityType: Int, entityId: Long):
        NavDirections = ActionDayFragmentToSupersetInfoAeFragment(entityType, entityId)

    /**
     * datesType may be left out, in which case null is stored under its key.
     */
    public fun actionDayFragmentToTrainingStatFragment(
      programId: Long,
      dayId: Long,
      startTime: Long,
      endTime: Long,
      datesType: String? = null
    ): NavDirections = ActionDayFragmentToTrainingStatFragment(programId, dayId, startTime, endTime,
        datesType)
  }
}
