/*
 * Builds the navigation directions for every action that leaves the handbooks screen, for use with
 * the AndroidX Navigation component. Each private data class pairs one fixed action id from R.id
 * with the typed values that action carries, and turns those values into a Bundle whenever its
 * arguments are read. Callers never see these classes: they call a companion factory, get back the
 * NavDirections interface, and can hand that to a NavController. The string keys put into each
 * bundle are the only link between these values and the screen that receives them, so renaming a
 * key here changes what that screen gets.
 */
package com.torlaria.gymup.feature.main.presentation.handbooks

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor stops anyone from creating an instance, so the companion functions are
 * the only entry point.
 */
class HandbooksFragmentDirections private constructor() {
  /**
   * As a data class, two directions built with the same id and flag compare equal and share a hash
   * code.
   */
  private data class ActionHandbooksFragmentToThProgramInfoFragment(
    public val thProgramId: Long,
    public val hideAddButton: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_handbooksFragment_to_thProgramInfoFragment

    /**
     * The getter runs on every read, so each read returns a fresh Bundle built from the immutable
     * constructor values.
     */
    public override val arguments: Bundle
      /**
       * The annotation only silences the lint check for restricted library APIs inside this getter
       * and has no effect at run time.
       */
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("thProgramId", this.thProgramId)
        result.putBoolean("hideAddButton", this.hideAddButton)
        return result
      }
  }

  /**
   * The defaults for nameForAdding and isFromQuickView match those of the companion factory below,
   * so omitting either gives the same bundle.
   */
  private data class ActionHandbooksFragmentToThExerciseFragment(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_handbooksFragment_to_thExerciseFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // A null nameForAdding is still stored, so the key is present with a null value rather
        // than missing.
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
      }
  }

  /**
   * This class and the next one take the same argument under the same key and differ only in their
   * action id.
   */
  private data class ActionHandbooksFragmentToThBPoseInfoFragment(
    public val thBPoseId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_handbooksFragment_to_thBPoseInfoFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("thBPoseId", this.thBPoseId)
        return result
      }
  }

  private data class ActionHandbooksFragmentToThBPoseInfoAeFragment(
    public val thBPoseId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_handbooksFragment_to_thBPoseInfoAeFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("thBPoseId", this.thBPoseId)
        return result
      }
  }

  /**
   * Like the pose pair above, this class and the next one send the same key to two different
   * actions.
   */
  private data class ActionHandbooksFragmentToThBParamInfoFragment(
    public val thBParamId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_handbooksFragment_to_thBParamInfoFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("thBParamId", this.thBParamId)
        return result
      }
  }

  private data class ActionHandbooksFragmentToThBParamInfoAeFragment(
    public val thBParamId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_handbooksFragment_to_thBParamInfoAeFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("thBParamId", this.thBParamId)
        return result
      }
  }

  /**
   * The three list actions that follow each carry only selectionMode under the same key and differ
   * only in their action id.
   */
  private data class ActionHandbooksFragmentToThProgramsFragment(
    public val selectionMode: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_handbooksFragment_to_thProgramsFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  private data class ActionHandbooksFragmentToThBPosesFragment(
    public val selectionMode: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_handbooksFragment_to_thBPosesFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  private data class ActionHandbooksFragmentToThBParamsFragment(
    public val selectionMode: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_handbooksFragment_to_thBParamsFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  /**
   * Only destThExerciseId must be given; the other two fields default to false and null.
   */
  private data class ActionHandbooksFragmentToThExercisesFragment(
    public val destThExerciseId: Long,
    public val selectionMode: Boolean = false,
    public val importGuid: String? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.action_handbooksFragment_to_thExercisesFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("destThExerciseId", this.destThExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // As with nameForAdding, a null importGuid is still written under its key.
        result.putString("importGuid", this.importGuid)
        return result
      }
  }

  /**
   * Each factory returns NavDirections rather than the concrete class, which keeps the private
   * classes out of callers' code.
   */
  public companion object {
    public fun actionHandbooksFragmentToThProgramInfoFragment(thProgramId: Long,
        hideAddButton: Boolean): NavDirections =
        ActionHandbooksFragmentToThProgramInfoFragment(thProgramId, hideAddButton)

    public fun actionHandbooksFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false
    ): NavDirections =
        ActionHandbooksFragmentToThExerciseFragment(thExerciseId, selectionMode, nameForAdding,
        isFromQuickView)

    /**
     * This action takes no arguments, so the library's ActionOnlyNavDirections carries just the
     * action id and an empty bundle.
     */
    public fun actionHandbooksFragmentToFactsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_handbooksFragment_to_factsFragment)

    public fun actionHandbooksFragmentToThBPoseInfoFragment(thBPoseId: Long): NavDirections =
        ActionHandbooksFragmentToThBPoseInfoFragment(thBPoseId)

    public fun actionHandbooksFragmentToThBPoseInfoAeFragment(thBPoseId: Long): NavDirections =
        ActionHandbooksFragmentToThBPoseInfoAeFragment(thBPoseId)

    public fun actionHandbooksFragmentToThBParamInfoFragment(thBParamId: Long): NavDirections =
        ActionHandbooksFragmentToThBParamInfoFragment(thBParamId)

    public fun actionHandbooksFragmentToThBParamInfoAeFragment(thBParamId: Long): NavDirections =
        ActionHandbooksFragmentToThBParamInfoAeFragment(thBParamId)

    public fun actionHandbooksFragmentToThProgramsFragment(selectionMode: Boolean): NavDirections =
        ActionHandbooksFragmentToThProgramsFragment(selectionMode)

    public fun actionHandbooksFragmentToThBPosesFragment(selectionMode: Boolean): NavDirections =
        ActionHandbooksFragmentToThBPosesFragment(selectionMode)

    public fun actionHandbooksFragmentToThBParamsFragment(selectionMode: Boolean): NavDirections =
        ActionHandbooksFragmentToThBParamsFragment(selectionMode)

    /**
     * For example, calling this with 5 alone yields a bundle with destThExerciseId = 5,
     * selectionMode = false and importGuid = null, aimed at the exercises action.
     */
    public fun actionHandbooksFragmentToThExercisesFragment(
      destThExerciseId: Long,
      selectionMode: Boolean = false,
      importGuid: String? = null
    ): NavDirections =
        ActionHandbooksFragmentToThExercisesFragment(destThExerciseId, selectionMode, importGuid)
  }
}
