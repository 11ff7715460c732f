/*
 * Builds the navigation requests that the workout-exercise screen hands to a Jetpack Navigation
 * controller to move to other destinations. Each private data class pairs one action ID from the
 * app's navigation resources with the arguments that action needs, and packs those arguments into
 * a Bundle under fixed string keys when its arguments property is read. Callers never see those
 * classes: the companion factory functions return them typed only as NavDirections, so only the
 * action ID and the bundle are visible. The receiving screens must read the same keys and value
 * types that are written here.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor means this class is never instantiated; only its companion functions are
 * used.
 */
class WExerciseFragmentDirections private constructor() {
  /**
   * Carries four values to the history screen; inResultScreenMode falls back to false when the
   * caller leaves it out.
   */
  private data class ActionWExerciseFragmentToWExerciseHistoryFragment(
    val thExerciseId: Long,
    val landmark: String?,
    val selectionMode: Boolean,
    val inResultScreenMode: Boolean = false
  ) : NavDirections {
    /**
     * Stored once per instance, so every read of actionId on the same object gives the same
     * resource ID.
     */
    override val actionId: Int =
        R.id.action_WExerciseFragment_to_WExerciseHistoryFragment

    /**
     * Each read builds a new Bundle, so changes a caller makes to one returned bundle do not show
     * up in later reads.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        // A null landmark is still written, as a null value under the "landmark" key, rather than
        // being left out.
        result.putString("landmark", this.landmark)
        result.putBoolean("selectionMode", this.selectionMode)
        result.putBoolean("inResultScreenMode", this.inResultScreenMode)
        return result
      }
  }

  /**
   * Same thExerciseId and landmark keys as the history action, but landmark defaults to null and
   * there are no mode flags.
   */
  private data class ActionWExerciseFragmentToWExerciseResultsFragment(
    val thExerciseId: Long,
    val landmark: String? = null
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_WExerciseFragment_to_WExerciseResultsFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putString("landmark", this.landmark)
        return result
      }
  }

  /**
   * Uses the key "wExerciseId", not "thExerciseId"; Bundle lookups are case-sensitive, so the
   * receiver must ask for exactly this key.
   */
  private data class ActionWExerciseFragmentToEquipCfgsFragment(
    val wExerciseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_wExerciseFragment_to_equipCfgsFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  /**
   * The Int type and the possibly null originalComment are passed through unchanged; nothing here
   * checks their values.
   */
  private data class ActionWExerciseFragmentToCommentFragment(
    val originalComment: String?,
    val type: Int,
    val thExerciseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_wExerciseFragment_to_commentFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }

  private data class ActionWExerciseFragmentToIntervalTimerSettingsFragment(
    val wExerciseId: Long
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_wExerciseFragment_to_intervalTimerSettingsFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  /**
   * Packs five values, three Longs and two Int unit codes, each under its own key, so their order
   * in the constructor does not affect what the receiver reads.
   */
  private data class ActionWExerciseFragmentToSetFragment(
    val setId: Long,
    val patternSetId: Long,
    val wExerciseId: Long,
    val weightUnit: Int,
    val distanceUnit: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_wExerciseFragment_to_setFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("setId", this.setId)
        result.putLong("patternSetId", this.patternSetId)
        result.putLong("wExerciseId", this.wExerciseId)
        result.putInt("weightUnit", this.weightUnit)
        result.putInt("distanceUnit", this.distanceUnit)
        return result
      }
  }

  /**
   * Two of the four arguments have defaults (nameForAdding null, isFromQuickView false), and the
   * factory function mirrors them.
   */
  private data class ActionWExerciseFragmentToThExerciseFragment(
    val thExerciseId: Long,
    val selectionMode: Boolean,
    val nameForAdding: String? = null,
    val isFromQuickView: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_wExerciseFragment_to_thExerciseFragment

    override val arguments: Bundle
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
   * Has the same two fields and keys as the superset action further down but a different action
   * ID; as separate data classes, instances with equal fields still compare unequal.
   */
  private data class ActionWExerciseFragmentToExerciseInfoAeFragment(
    val entityType: Int,
    val entityId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_wExerciseFragment_to_exerciseInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        return result
      }
  }

  private data class ActionWExerciseFragmentToWorkoutFragment(
    val workoutId: Long,
    val actionOnStart: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_wExerciseFragment_to_workoutFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putInt("actionOnStart", this.actionOnStart)
        return result
      }
  }

  private data class ActionWExerciseFragmentToSupersetInfoAeFragment(
    val entityType: Int,
    val entityId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_wExerciseFragment_to_supersetInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        return result
      }
  }

  /**
   * Targets the same destination it starts from, reopening it with the given wExerciseId.
   */
  private data class ActionWExerciseFragmentSelf(
    val wExerciseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_wExerciseFragment_self

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  /**
   * Each factory forwards its parameters unchanged, and each default matches the one on the class
   * it builds, so leaving out an argument gives the same value either way.
   */
  companion object {
    /**
     * For example, calling this with (5L, null, true) yields a bundle with thExerciseId 5,
     * landmark null, selectionMode true and inResultScreenMode false.
     */
    fun actionWExerciseFragmentToWExerciseHistoryFragment(
      thExerciseId: Long,
      landmark: String?,
      selectionMode: Boolean,
      inResultScreenMode: Boolean = false
    ): NavDirections = ActionWExerciseFragmentToWExerciseHistoryFragment(
        thExerciseId = thExerciseId,
        landmark = landmark,
        selectionMode = selectionMode,
        inResultScreenMode = inResultScreenMode)

    fun actionWExerciseFragmentToWExerciseResultsFragment(
      thExerciseId: Long,
      landmark: String? = null
    ): NavDirections = ActionWExerciseFragmentToWExerciseResultsFragment(
        thExerciseId = thExerciseId,
        landmark = landmark)

    fun actionWExerciseFragmentToEquipCfgsFragment(wExerciseId: Long): NavDirections =
        ActionWExerciseFragmentToEquipCfgsFragment(wExerciseId)

    fun actionWExerciseFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long
    ): NavDirections = ActionWExerciseFragmentToCommentFragment(
        originalComment = originalComment,
        type = type,
        thExerciseId = thExerciseId)

    fun actionWExerciseFragmentToIntervalTimerSettingsFragment(wExerciseId: Long):
        NavDirections = ActionWExerciseFragmentToIntervalTimerSettingsFragment(wExerciseId)

    fun actionWExerciseFragmentToSetFragment(
      setId: Long,
      patternSetId: Long,
      wExerciseId: Long,
      weightUnit: Int,
      distanceUnit: Int
    ): NavDirections = ActionWExerciseFragmentToSetFragment(
        setId = setId,
        patternSetId = patternSetId,
        wExerciseId = wExerciseId,
        weightUnit = weightUnit,
        distanceUnit = distanceUnit)

    fun actionWExerciseFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false
    ): NavDirections = ActionWExerciseFragmentToThExerciseFragment(
        thExerciseId = thExerciseId,
        selectionMode = selectionMode,
        nameForAdding = nameForAdding,
        isFromQuickView = isFromQuickView)

    fun actionWExerciseFragmentToExerciseInfoAeFragment(entityType: Int, entityId: Long):
        NavDirections = ActionWExerciseFragmentToExerciseInfoAeFragment(entityType, entityId)

    fun actionWExerciseFragmentToWorkoutFragment(workoutId: Long, actionOnStart: Int):
        NavDirections = ActionWExerciseFragmentToWorkoutFragment(workoutId, actionOnStart)

    /**
     * This action carries no arguments, so it uses the library's ActionOnlyNavDirections, whose
     * arguments property is an empty Bundle.
     */
    fun actionWExerciseFragmentToWExerciseNewRecordsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_wExerciseFragment_to_wExerciseNewRecordsFragment)

    fun actionWExerciseFragmentToSupersetInfoAeFragment(entityType: Int, entityId: Long):
        NavDirections = ActionWExerciseFragmentToSupersetInfoAeFragment(entityType, entityId)

    /**
     * Passing the current exercise's own ID still pushes a new navigation, because the self action
     * is a separate entry.
     */
    fun actionWExerciseFragmentSelf(wExerciseId: Long): NavDirections =
        ActionWExerciseFragmentSelf(wExerciseId)
  }
}
