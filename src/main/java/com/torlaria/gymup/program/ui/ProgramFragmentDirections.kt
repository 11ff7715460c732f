/*
 * Builds the navigation requests that leave the program screen, one request type per destination.
 * Each private data class pairs a fixed action resource id with the argument values it was built
 * from. Its arguments getter packs those values into a Bundle under fixed key names. The companion
 * object holds the only way to create these requests, so callers see just the NavDirections
 * interface. Every value is set once at construction and never changes.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor stops anyone from creating this class itself, so the companion factories
 * are the only entry point.
 */
class ProgramFragmentDirections private constructor() {
  private data class ActionProgramFragmentToDayFragment(
    val dayId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_programFragment_to_dayFragment

    /**
     * The getter builds a new Bundle on every read, so changing one returned bundle does not
     * affect the next read.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("dayId", this.dayId)
        return result
      }
  }

  /**
   * Only datesType may be absent: it defaults to null, while the ids and the time range must
   * always be supplied.
   */
  private data class ActionProgramFragmentToTrainingStatFragment(
    val programId: Long,
    val dayId: Long,
    val startTime: Long,
    val endTime: Long,
    val datesType: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_programFragment_to_trainingStatFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("dayId", this.dayId)
        result.putLong("startTime", this.startTime)
        result.putLong("endTime", this.endTime)
        // A null datesType is still written under its key, so the receiving Bundle holds the key
        // with a null value rather than lacking it.
        result.putString("datesType", this.datesType)
        return result
      }
  }

  private data class ActionProgramFragmentToProgramQuickViewFragment(
    val programId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_programFragment_to_programQuickViewFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        return result
      }
  }

  /**
   * hideAddButton travels as a boolean next to the id, so the receiving side gets both from the
   * one bundle.
   */
  private data class ActionProgramFragmentToThProgramInfoFragment(
    val thProgramId: Long,
    val hideAddButton: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_programFragment_to_thProgramInfoFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thProgramId", this.thProgramId)
        result.putBoolean("hideAddButton", this.hideAddButton)
        return result
      }
  }

  private data class ActionProgramFragmentToProgramInfoAeFragment(
    val programId: Long,
    val composeTime: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_programFragment_to_programInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        result.putLong("composeTime", this.composeTime)
        return result
      }
  }

  /**
   * All four ids default to -1, so a caller passes only the ones that apply. For example, passing
   * just dayId = 5 gives a bundle with workoutId -1, workoutIdCloned -1, dayId 5 and startDate -1.
   */
  private data class ActionProgramFragmentToWorkoutInfoAeFragment(
    val workoutId: Long = -1,
    val workoutIdCloned: Long = -1,
    val dayId: Long = -1,
    val startDate: Long = -1
  ) : NavDirections {
    override val actionId: Int = R.id.action_programFragment_to_workoutInfoAeFragment

    override val arguments: Bundle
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
   * Because thExIds is an array, the generated equals and hashCode compare it by reference. Two
   * requests holding different arrays with the same ids are therefore unequal.
   */
  private data class ActionProgramFragmentToMuscleAnalyzeFragment(
    val thExIds: LongArray,
    val showBackView: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_programFragment_to_muscleAnalyzeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The bundle takes the same array object the caller passed in, with no copy made in this
        // code.
        result.putLongArray("thExIds", this.thExIds)
        result.putBoolean("showBackView", this.showBackView)
        return result
      }
  }

  /**
   * originalComment may be null and is stored as such, while thExerciseId falls back to -1 when
   * not given.
   */
  private data class ActionProgramFragmentToCommentFragment(
    val originalComment: String?,
    val type: Int,
    val thExerciseId: Long = -1
  ) : NavDirections {
    override val actionId: Int = R.id.action_programFragment_to_commentFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }

  private data class ActionProgramFragmentToDayInfoAeFragment(
    val dayId: Long,
    val programId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_programFragment_to_dayInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("dayId", this.dayId)
        result.putLong("programId", this.programId)
        return result
      }
  }

  /**
   * Each factory passes its parameters through in the same order to the matching private class and
   * returns it typed as NavDirections.
   */
  companion object {
    fun actionProgramFragmentToDayFragment(dayId: Long): NavDirections =
        ActionProgramFragmentToDayFragment(dayId)

    fun actionProgramFragmentToTrainingStatFragment(
      programId: Long,
      dayId: Long,
      startTime: Long,
      endTime: Long,
      datesType: String? = null
    ): NavDirections = ActionProgramFragmentToTrainingStatFragment(programId, dayId,
        startTime, endTime, datesType)

    fun actionProgramFragmentToProgramQuickViewFragment(programId: Long): NavDirections =
        ActionProgramFragmentToProgramQuickViewFragment(programId)

    fun actionProgramFragmentToThProgramInfoFragment(thProgramId: Long,
        hideAddButton: Boolean): NavDirections = ActionProgramFragmentToThProgramInfoFragment(
        thProgramId, hideAddButton)

    fun actionProgramFragmentToProgramInfoAeFragment(programId: Long,
        composeTime: Long): NavDirections = ActionProgramFragmentToProgramInfoAeFragment(programId,
        composeTime)

    /**
     * These default values repeat the ones in the class, so calling with no arguments sends -1 for
     * all four ids.
     */
    fun actionProgramFragmentToWorkoutInfoAeFragment(
      workoutId: Long = -1,
      workoutIdCloned: Long = -1,
      dayId: Long = -1,
      startDate: Long = -1
    ): NavDirections = ActionProgramFragmentToWorkoutInfoAeFragment(workoutId, workoutIdCloned,
        dayId, startDate)

    fun actionProgramFragmentToMuscleAnalyzeFragment(thExIds: LongArray,
        showBackView: Boolean): NavDirections = ActionProgramFragmentToMuscleAnalyzeFragment(thExIds,
        showBackView)

    /**
     * A call with only originalComment and type fills thExerciseId with -1 from this default.
     */
    fun actionProgramFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long = -1
    ): NavDirections = ActionProgramFragmentToCommentFragment(originalComment, type, thExerciseId)

    fun actionProgramFragmentToDayInfoAeFragment(dayId: Long,
        programId: Long): NavDirections = ActionProgramFragmentToDayInfoAeFragment(dayId, programId)
  }
}
