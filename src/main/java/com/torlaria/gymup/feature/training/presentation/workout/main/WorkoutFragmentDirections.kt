/*
 * Builds the navigation requests that lead away from the workout screen. Each private data class
 * pairs one fixed action id from R.id with the arguments its destination takes. The companion
 * object's factory functions are the only way to create them, and they return the instances typed
 * as NavDirections, the type androidx NavController.navigate accepts. The arguments property is a
 * getter, so every read packs a fresh Bundle from the stored fields, keyed by string literals that
 * the receiving screen must read under the same names. Instances hold no shared state.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor means the class itself is never instantiated; callers use only the
 * companion factories.
 */
class WorkoutFragmentDirections private constructor() {
  private data class ActionWorkoutFragmentToWExerciseFragment(
    val wExerciseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_workoutFragment_to_WExerciseFragment

    /**
     * The getter builds a new Bundle on each access, so changes made to a returned Bundle never
     * reach this object or a later read.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  /**
   * All four values are required Longs with no defaults, so a caller with no cloned workout or day
   * must still pass some value explicitly.
   */
  private data class ActionWorkoutFragmentToWorkoutInfoAeFragment(
    val workoutId: Long,
    val workoutIdCloned: Long,
    val dayId: Long,
    val startDate: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_workoutFragment_to_workoutInfoAeFragment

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
   * Because the holder keeps a LongArray, equals, hashCode and toString are written out below.
   */
  private data class ActionWorkoutFragmentToMuscleAnalyzeFragment(
    public val thExIds: LongArray,
    public val showBackView: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_workoutFragment_to_muscleAnalyzeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLongArray("thExIds", this.thExIds)
        result.putBoolean("showBackView", this.showBackView)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionWorkoutFragmentToMuscleAnalyzeFragment) return false
      // For arrays, != compares references, so two instances holding different arrays with the
      // same ids are not equal.
      if (this.thExIds != other.thExIds) return false
      if (this.showBackView != other.showBackView) return false
      return true
    }

    public override fun hashCode(): Int {
      // The hash is taken from the array's contents, so instances sharing one array always hash
      // alike.
      var result = this.thExIds.contentHashCode()
      result = 31 * result + (showBackView.hashCode())
      return result
    }

    /**
     * contentToString prints the elements, for example thExIds=[3, 7], where the default array
     * text would print only an object reference.
     */
    public override fun toString(): String =
        "ActionWorkoutFragmentToMuscleAnalyzeFragment(thExIds=${thExIds.contentToString()}, showBackView=$showBackView)"
  }

  /**
   * When no value is given, the root defaults to "pref_training".
   */
  private data class ActionWorkoutFragmentToPreferencesWorkoutFragment(
    val androidxPreferencePreferenceFragmentCompatPREFERENCEROOT: String = "pref_training"
  ) : NavDirections {
    override val actionId: Int = R.id.action_workoutFragment_to_preferencesWorkoutFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // This key is the argument name that androidx PreferenceFragmentCompat reads to choose
        // which preference screen to show as its root, so the value must be the key of a screen in
        // the preference hierarchy.
        result.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT",
            this.androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)
        return result
      }
  }

  private data class ActionWorkoutFragmentToWorkoutResultsFragment(
    val workoutId: Long,
    val justFinished: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_workoutFragment_to_workoutResultsFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putBoolean("justFinished", this.justFinished)
        return result
      }
  }

  private data class ActionWorkoutFragmentToCommentFragment(
    val originalComment: String?,
    val type: Int,
    val thExerciseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_workoutFragment_to_commentFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // A null originalComment is stored as a null String under the key, so the key is always
        // present.
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }

  /**
   * Only thExerciseId and selectionMode are required; nameForAdding defaults to null and
   * isFromQuickView to false.
   */
  private data class ActionWorkoutFragmentToThExerciseFragment(
    val thExerciseId: Long,
    val selectionMode: Boolean,
    val nameForAdding: String? = null,
    val isFromQuickView: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_workoutFragment_to_thExerciseFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // The key is written even when nameForAdding is null.
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
      }
  }

  /**
   * Takes the same entityType and entityId pair as the superset action below; the two differ only
   * in actionId, so they reach different destinations.
   */
  private data class ActionWorkoutFragmentToExerciseInfoAeFragment(
    val entityType: Int,
    val entityId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_workoutFragment_to_exerciseInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        return result
      }
  }

  private data class ActionWorkoutFragmentToSupersetInfoAeFragment(
    val entityType: Int,
    val entityId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_workoutFragment_to_supersetInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        return result
      }
  }

  /**
   * This action leads from the workout screen to another workout screen, for example the one for a
   * different workoutId, with actionOnStart passed as an Int.
   */
  private data class ActionWorkoutFragmentToWorkoutFragment(
    val workoutId: Long,
    val actionOnStart: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_workoutFragment_to_workoutFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putInt("actionOnStart", this.actionOnStart)
        return result
      }
  }

  public companion object {
    public fun actionWorkoutFragmentToWExerciseFragment(wExerciseId: Long): NavDirections =
        ActionWorkoutFragmentToWExerciseFragment(wExerciseId)

    public fun actionWorkoutFragmentToWorkoutInfoAeFragment(
      workoutId: Long,
      workoutIdCloned: Long,
      dayId: Long,
      startDate: Long
    ): NavDirections = ActionWorkoutFragmentToWorkoutInfoAeFragment(workoutId, workoutIdCloned,
        dayId, startDate)

    /**
     * The array is stored as given and is not copied, so changing it before the arguments are read
     * changes what is sent.
     */
    public fun actionWorkoutFragmentToMuscleAnalyzeFragment(thExIds: LongArray, showBackView: Boolean):
        NavDirections = ActionWorkoutFragmentToMuscleAnalyzeFragment(thExIds, showBackView)

    /**
     * The default here repeats the class default, so calling with no argument yields the root
     * "pref_training".
     */
    public fun actionWorkoutFragmentToPreferencesWorkoutFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT:
        String = "pref_training"): NavDirections = ActionWorkoutFragmentToPreferencesWorkoutFragment(androidxPreferencePreferenceFragmentCompatPREFERENCEROOT)

    public fun actionWorkoutFragmentToWorkoutResultsFragment(workoutId: Long, justFinished: Boolean):
        NavDirections = ActionWorkoutFragmentToWorkoutResultsFragment(workoutId, justFinished)

    public fun actionWorkoutFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long
    ): NavDirections = ActionWorkoutFragmentToCommentFragment(originalComment, type, thExerciseId)

    public fun actionWorkoutFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false
    ): NavDirections = ActionWorkoutFragmentToThExerciseFragment(thExerciseId, selectionMode,
        nameForAdding, isFromQuickView)

    public fun actionWorkoutFragmentToExerciseInfoAeFragment(entityType: Int, entityId: Long):
        NavDirections = ActionWorkoutFragmentToExerciseInfoAeFragment(entityType, entityId)

    public fun actionWorkoutFragmentToSupersetInfoAeFragment(entityType: Int, entityId: Long):
        NavDirections = ActionWorkoutFragmentToSupersetInfoAeFragment(entityType, entityId)

    public fun actionWorkoutFragmentToWorkoutFragment(workoutId: Long, actionOnStart: Int):
        NavDirections = ActionWorkoutFragmentToWorkoutFragment(workoutId, actionOnStart)

    /**
     * This destination takes no arguments, so the library's ActionOnlyNavDirections with just the
     * action id is used in place of a custom class.
     */
    public fun actionWorkoutFragmentToProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_workoutFragment_to_profileFragment)
  }
}
