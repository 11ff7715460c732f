/*
 * Builds the navigation directions used to leave the superset info screen. Each companion factory
 * returns a NavDirections whose actionId selects a navigation action and whose arguments bundle
 * carries the typed values under fixed string keys. The data classes are private, so callers can
 * only create them through the companion functions.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.torlaria.gymup.R

class SupersetInfoAeFragmentDirections private constructor() {
  private data class ActionSupersetInfoAeFragmentToExerciseInfoAeFragment(
    public val entityType: Int,
    public val entityId: Long,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_supersetInfoAeFragment_to_exerciseInfoAeFragment

    /**
     * A new Bundle is built on every read, so later changes to a returned bundle never reach the
     * directions object.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        return result
      }
  }

  private data class ActionSupersetInfoAeFragmentToWExerciseFragment(
    public val wExerciseId: Long,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_supersetInfoAeFragment_to_wExerciseFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  /**
   * Only thExerciseId and selectionMode are required, because the last two parameters have
   * defaults.
   */
  private data class ActionSupersetInfoAeFragmentToThExerciseFragment(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_supersetInfoAeFragment_to_thExerciseFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // A null nameForAdding is still written, so the key is present in the bundle with a null
        // value.
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
      }
  }

  public companion object {
    public fun actionSupersetInfoAeFragmentToExerciseInfoAeFragment(entityType: Int, entityId: Long):
        NavDirections = ActionSupersetInfoAeFragmentToExerciseInfoAeFragment(entityType,
        entityId)

    public fun actionSupersetInfoAeFragmentToWExerciseFragment(wExerciseId: Long): NavDirections =
        ActionSupersetInfoAeFragmentToWExerciseFragment(wExerciseId)

    public fun actionSupersetInfoAeFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false,
    ): NavDirections = ActionSupersetInfoAeFragmentToThExerciseFragment(thExerciseId,
        selectionMode, nameForAdding, isFromQuickView)

    /**
     * This action takes no arguments, so ActionOnlyNavDirections is enough and its bundle is
     * empty.
     */
    public
        fun actionSupersetInfoAeFragmentToWExerciseNewRecordsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_supersetInfoAeFragment_to_wExerciseNewRecordsFragment)
  }
}
