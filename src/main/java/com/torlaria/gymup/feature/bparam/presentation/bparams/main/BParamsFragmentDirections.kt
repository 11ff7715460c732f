/*
 * Builds navigation actions from the body-parameter list screen to three destinations. Each
 * companion function returns a NavDirections whose actionId selects the navigation action and
 * whose arguments getter packs the constructor values into a Bundle, keyed by property name.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.main

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor leaves the companion functions as the only entry point.
 */
class BParamsFragmentDirections private constructor() {
  /**
   * Private, so callers hold only the NavDirections interface returned by the companion.
   */
  private data class ActionBParamsFragmentToBParamInfoAeFragment(
    public val bParamId: Long,
    public val fixTime: Long,
    public val thBParamId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_BParamsFragment_to_bParamInfoAeFragment

    /**
     * Each read builds a fresh Bundle, so changing one returned Bundle affects no other read.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("bParamId", this.bParamId)
        result.putLong("fixTime", this.fixTime)
        result.putLong("thBParamId", this.thBParamId)
        return result
      }
  }

  /**
   * filterName is nullable; putString stores a null under its key just as it would a string.
   */
  private data class ActionBParamsFragmentToBodyGraphicsFragment(
    public val thBParamIds: LongArray,
    public val fixStartTime: Long,
    public val fixEndTime: Long,
    public val filterName: String?
  ) : NavDirections {
    public override val actionId: Int = R.id.action_bParamsFragment_to_bodyGraphicsFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLongArray("thBParamIds", this.thBParamIds)
        result.putLong("fixStartTime", this.fixStartTime)
        result.putLong("fixEndTime", this.fixEndTime)
        result.putString("filterName", this.filterName)
        return result
      }
  }

  /**
   * type is the only Int argument among the three actions; originalComment may be null.
   */
  private data class ActionBParamsFragmentToCommentFragment(
    public val originalComment: String?,
    public val type: Int,
    public val thExerciseId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_bParamsFragment_to_commentFragment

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
   * Each function passes its parameters unchanged and in order to the matching private action.
   */
  public companion object {
    public fun actionBParamsFragmentToBParamInfoAeFragment(
      bParamId: Long,
      fixTime: Long,
      thBParamId: Long
    ): NavDirections = ActionBParamsFragmentToBParamInfoAeFragment(bParamId, fixTime, thBParamId)

    public fun actionBParamsFragmentToBodyGraphicsFragment(
      thBParamIds: LongArray,
      fixStartTime: Long,
      fixEndTime: Long,
      filterName: String?
    ): NavDirections = ActionBParamsFragmentToBodyGraphicsFragment(thBParamIds, fixStartTime,
        fixEndTime, filterName)

    public fun actionBParamsFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long
    ): NavDirections = ActionBParamsFragmentToCommentFragment(originalComment, type, thExerciseId)
  }
}
