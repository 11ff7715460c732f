/*
 * Builds the navigation actions that lead from the program screen to its related screens: the day,
 * training stats, program quick view and info, workout info, muscle analysis, comments and day
 * editing. Each private data class pairs one action id from the app resources with the arguments
 * that destination expects. Those arguments are packed into a Bundle under fixed string keys.
 * Callers reach the classes only through the companion factories, which return them as plain
 * NavDirections for a navigation controller to follow. The key strings must match the argument
 * names declared for each destination, or the receiving screen will not find its values.
 */
package com.torlaria.gymup.feature.program.presentation.program.main

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor keeps this class from being instantiated, so its companion object is the
 * only entry point.
 */
public class ProgramFragmentDirections private constructor() {
  /**
   * Carries a single day id to the day screen under the key "dayId".
   */
  private data class ActionProgramFragmentToDayFragment(
    public val dayId: Long
  ) : NavDirections {
    /**
     * Tells the navigation component which action in the graph to follow; the destination is
     * resolved from this id, not from the class.
     */
    public override val actionId: Int = R.id.action_programFragment_to_dayFragment

    /**
     * Each read builds a new Bundle, so two reads never share one instance.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("dayId", this.dayId)
        return result
      }
  }

  /**
   * Only datesType is optional; when it is left out, null is sent.
   */
  private data class ActionProgramFragmentToTrainingStatFragment(
    public val programId: Long,
    public val dayId: Long,
    public val startTime: Long,
    public val endTime: Long,
    public val datesType: String? = null
  ) : NavDirections {
    /**
     * Each class reads a different action id from R, so the caller's choice of factory decides the
     * destination.
     */
    public override val actionId: Int = R.id.action_programFragment_to_trainingStatFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("dayId", this.dayId)
        result.putLong("startTime", this.startTime)
        result.putLong("endTime", this.endTime)
        // putString accepts null, so the "datesType" key is present even when no value was given,
        // mapped to null.
        result.putString("datesType", this.datesType)
        return result
      }
  }

  /**
   * Sends two ids side by side, the program id and the thProgramId, so the quick view receives
   * both.
   */
  private data class ActionProgramFragmentToProgramQuickViewFragment(
    public val programId: Long,
    public val thProgramId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_programFragment_to_programQuickViewFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("thProgramId", this.thProgramId)
        return result
      }
  }

  /**
   * hideAddButton is a required Boolean, so every caller must decide it explicitly.
   */
  private data class ActionProgramFragmentToThProgramInfoFragment(
    public val thProgramId: Long,
    public val hideAddButton: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_programFragment_to_thProgramInfoFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thProgramId", this.thProgramId)
        result.putBoolean("hideAddButton", this.hideAddButton)
        return result
      }
  }

  /**
   * composeTime travels as a Long next to the program id.
   */
  private data class ActionProgramFragmentToProgramInfoAeFragment(
    public val programId: Long,
    public val composeTime: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_programFragment_to_programInfoAeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("composeTime", this.composeTime)
        return result
      }
  }

  /**
   * All four values are plain Longs, so every caller must supply each one, including
   * workoutIdCloned and startDate.
   */
  private data class ActionProgramFragmentToWorkoutInfoAeFragment(
    public val workoutId: Long,
    public val workoutIdCloned: Long,
    public val dayId: Long,
    public val startDate: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_programFragment_to_workoutInfoAeFragment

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
   * The whole id array goes under one key, and an empty array is passed on as it is.
   */
  private data class ActionProgramFragmentToMuscleAnalyzeFragment(
    public val thExIds: LongArray,
    public val showBackView: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_programFragment_to_muscleAnalyzeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLongArray("thExIds", this.thExIds)
        result.putBoolean("showBackView", this.showBackView)
        return result
      }
  }

  /**
   * originalComment may be null and is stored with putString like datesType, while type goes in as
   * an Int.
   */
  private data class ActionProgramFragmentToCommentFragment(
    public val originalComment: String?,
    public val type: Int,
    public val thExerciseId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_programFragment_to_commentFragment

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
   * Holds the same ids as other actions, dayId and programId, but its action id leads to the day
   * edit screen.
   */
  private data class ActionProgramFragmentToDayInfoAeFragment(
    public val dayId: Long,
    public val programId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_programFragment_to_dayInfoAeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("dayId", this.dayId)
        result.putLong("programId", this.programId)
        return result
      }
  }

  /**
   * Each factory returns the NavDirections interface, so callers never see or depend on the
   * concrete data classes.
   */
  public companion object {
    public fun actionProgramFragmentToDayFragment(dayId: Long): NavDirections =
        ActionProgramFragmentToDayFragment(dayId)

    /**
     * For example, (5, 7, 0, 100) gives a Bundle with programId 5, dayId 7, startTime 0, endTime
     * 100 and datesType null.
     */
    public fun actionProgramFragmentToTrainingStatFragment(
      programId: Long,
      dayId: Long,
      startTime: Long,
      endTime: Long,
      datesType: String? = null,
    ): NavDirections = ActionProgramFragmentToTrainingStatFragment(programId, dayId, startTime,
        endTime, datesType)

    public fun actionProgramFragmentToProgramQuickViewFragment(programId: Long, thProgramId: Long):
        NavDirections = ActionProgramFragmentToProgramQuickViewFragment(programId, thProgramId)

    public fun actionProgramFragmentToThProgramInfoFragment(thProgramId: Long, hideAddButton: Boolean):
        NavDirections = ActionProgramFragmentToThProgramInfoFragment(thProgramId, hideAddButton)

    public fun actionProgramFragmentToProgramInfoAeFragment(programId: Long, composeTime: Long):
        NavDirections = ActionProgramFragmentToProgramInfoAeFragment(programId, composeTime)

    public fun actionProgramFragmentToWorkoutInfoAeFragment(
      workoutId: Long,
      workoutIdCloned: Long,
      dayId: Long,
      startDate: Long,
    ): NavDirections = ActionProgramFragmentToWorkoutInfoAeFragment(workoutId, workoutIdCloned, dayId,
        startDate)

    /**
     * The array is handed over as given; this factory does not copy it.
     */
    public fun actionProgramFragmentToMuscleAnalyzeFragment(thExIds: LongArray, showBackView: Boolean):
        NavDirections = ActionProgramFragmentToMuscleAnalyzeFragment(thExIds, showBackView)

    public fun actionProgramFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long,
    ): NavDirections = ActionProgramFragmentToCommentFragment(originalComment, type, thExerciseId)

    /**
     * The argument order here is dayId first, then programId, matching the data class's
     * constructor.
     */
    public fun actionProgramFragmentToDayInfoAeFragment(dayId: Long, programId: Long):
        NavDirections = ActionProgramFragmentToDayInfoAeFragment(dayId, programId)
  }
}
