/*
 * Builds the navigation actions that lead away from the handbooks screen, each as a NavDirections
 * value that pairs an action resource id with a Bundle of arguments. Callers reach them only
 * through the companion factory functions. Those functions return private data classes that hold
 * the argument values and write them into a fresh Bundle under fixed string keys whenever
 * getArguments is called. The receiving destination reads those same keys back, so a key's name
 * and type must match what that destination expects.
 */
package com.torlaria.gymup.common.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor prevents instances, so the companion functions are the only way to get
 * these directions.
 */
class HandbooksFragmentDirections private constructor() {
  /**
   * As a data class, two directions with equal ids and flags compare equal, which lets navigation
   * code treat repeated requests alike.
   */
  private data class ActionHandbooksFragmentToThProgramInfoFragment(
    public val thProgramId: Long,
    public val hideAddButton: Boolean
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_handbooksFragment_to_thProgramInfoFragment

    /**
     * A new Bundle is built on every call, so changing a returned Bundle does not affect later
     * calls.
     */
    public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putLong("thProgramId", this.thProgramId)
      result.putBoolean("hideAddButton", this.hideAddButton)
      return result
    }
  }

  private data class ActionHandbooksFragmentToThExerciseFragment(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_handbooksFragment_to_thExerciseFragment

    public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putLong("thExerciseId", this.thExerciseId)
      result.putBoolean("selectionMode", this.selectionMode)
      // Bundle.putString accepts null, so the "nameForAdding" key is always present, and the
      // default leaves its value null.
      result.putString("nameForAdding", this.nameForAdding)
      result.putBoolean("isFromQuickView", this.isFromQuickView)
      return result
    }
  }

  private data class ActionHandbooksFragmentToThBPoseInfoFragment(
    public val thBPoseId: Long
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_handbooksFragment_to_thBPoseInfoFragment

    public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putLong("thBPoseId", this.thBPoseId)
      return result
    }
  }

  /**
   * Works like the pose info action, but writes its id under the key "thBParamId" and uses its own
   * action id.
   */
  private data class ActionHandbooksFragmentToThBParamInfoFragment(
    public val thBParamId: Long
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_handbooksFragment_to_thBParamInfoFragment

    public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putLong("thBParamId", this.thBParamId)
      return result
    }
  }

  /**
   * This class and the next two each write only the "selectionMode" flag; they differ only in
   * which action id they carry.
   */
  private data class ActionHandbooksFragmentToThProgramsFragment(
    public val selectionMode: Boolean
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_handbooksFragment_to_thProgramsFragment

    public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("selectionMode", this.selectionMode)
      return result
    }
  }

  private data class ActionHandbooksFragmentToThBPosesFragment(
    public val selectionMode: Boolean
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_handbooksFragment_to_thBPosesFragment

    public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("selectionMode", this.selectionMode)
      return result
    }
  }

  private data class ActionHandbooksFragmentToThBParamsFragment(
    public val selectionMode: Boolean
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_handbooksFragment_to_thBParamsFragment

    public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("selectionMode", this.selectionMode)
      return result
    }
  }

  /**
   * Both fields have defaults, so the action can be built with no arguments; the values are still
   * written to the Bundle.
   */
  private data class ActionHandbooksFragmentToThExercisesFragment(
    public val destThExerciseId: Long = -1L,
    public val selectionMode: Boolean = false
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_handbooksFragment_to_thExercisesFragment

    public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putLong("destThExerciseId", this.destThExerciseId)
      result.putBoolean("selectionMode", this.selectionMode)
      return result
    }
  }

  /**
   * Each function returns the NavDirections interface rather than a concrete class, which keeps
   * the private classes hidden from callers.
   */
  public companion object {
    public fun actionHandbooksFragmentToThProgramInfoFragment(thProgramId: Long,
        hideAddButton: Boolean): NavDirections =
        ActionHandbooksFragmentToThProgramInfoFragment(thProgramId, hideAddButton)

    /**
     * For example, calling this with (5L, true) yields thExerciseId 5, selectionMode true, a null
     * nameForAdding and isFromQuickView false.
     */
    public fun actionHandbooksFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false
    ): NavDirections = ActionHandbooksFragmentToThExerciseFragment(thExerciseId, selectionMode,
        nameForAdding, isFromQuickView)

    /**
     * The facts action carries no arguments, so ActionOnlyNavDirections wraps only the action id
     * and returns an empty Bundle.
     */
    public fun actionHandbooksFragmentToFactsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_handbooksFragment_to_factsFragment)

    public fun actionHandbooksFragmentToThBPoseInfoFragment(thBPoseId: Long): NavDirections =
        ActionHandbooksFragmentToThBPoseInfoFragment(thBPoseId)

    public fun actionHandbooksFragmentToThBParamInfoFragment(thBParamId: Long): NavDirections =
        ActionHandbooksFragmentToThBParamInfoFragment(thBParamId)

    public fun actionHandbooksFragmentToThProgramsFragment(selectionMode: Boolean): NavDirections =
        ActionHandbooksFragmentToThProgramsFragment(selectionMode)

    public fun actionHandbooksFragmentToThBPosesFragment(selectionMode: Boolean): NavDirections =
        ActionHandbooksFragmentToThBPosesFragment(selectionMode)

    public fun actionHandbooksFragmentToThBParamsFragment(selectionMode: Boolean): NavDirections =
        ActionHandbooksFragmentToThBParamsFragment(selectionMode)

    /**
     * A call with no arguments yields destThExerciseId -1L and selectionMode false in the Bundle.
     */
    public fun actionHandbooksFragmentToThExercisesFragment(destThExerciseId: Long = -1L,
        selectionMode: Boolean = false): NavDirections =
        ActionHandbooksFragmentToThExercisesFragment(destThExerciseId, selectionMode)

  }
}
