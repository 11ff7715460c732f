/*
 * Builds the navigation requests for three actions that leave the body parameters screen. Each
 * private data class pairs one fixed action id with a Bundle of its arguments. The outer class has
 * a private constructor and the action classes are private, so the companion factory functions are
 * the only way to get these objects. Callers receive them typed only as NavDirections.
 */
package com.torlaria.gymup.bparam.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class BParamsFragmentDirections private constructor() {
  /**
   * If no exercise id is given, -1 is stored under the thExerciseId key.
   */
  private data class ActionBParamsFragmentToCommentFragment(
    val originalComment: String?,
    val type: Int,
    val thExerciseId: Long = -1
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_bParamsFragment_to_commentFragment

    /**
     * A new Bundle is built on every read of arguments, so changing one returned bundle has no
     * effect on the next one. Null comment strings are stored as they are.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }

  private data class ActionBParamsFragmentToBodyGraphicsFragment(
    val fixStartTime: Long,
    val fixEndTime: Long,
    val filterName: String?
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_bParamsFragment_to_bodyGraphicsFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("fixStartTime", this.fixStartTime)
        result.putLong("fixEndTime", this.fixEndTime)
        result.putString("filterName", this.filterName)
        return result
      }
  }

  /**
   * Every parameter defaults to -1. A call with no arguments therefore puts three -1 longs into
   * the bundle.
   */
  private data class ActionBParamsFragmentToBParamInfoAeFragment(
    val bParamId: Long = -1,
    val fixTime: Long = -1,
    val thBParamId: Long = -1
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_BParamsFragment_to_bParamInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("bParamId", this.bParamId)
        result.putLong("fixTime", this.fixTime)
        result.putLong("thBParamId", this.thBParamId)
        return result
      }
  }

  /**
   * Each factory only forwards its parameters to the matching private class, using the same
   * defaults.
   */
  companion object {
    fun actionBParamsFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long = -1
    ): NavDirections = ActionBParamsFragmentToCommentFragment(originalComment, type, thExerciseId)

    fun actionBParamsFragmentToBodyGraphicsFragment(
      fixStartTime: Long,
      fixEndTime: Long,
      filterName: String?
    ): NavDirections = ActionBParamsFragmentToBodyGraphicsFragment(fixStartTime, fixEndTime,
        filterName)

    fun actionBParamsFragmentToBParamInfoAeFragment(
      bParamId: Long = -1,
      fixTime: Long = -1,
      thBParamId: Long = -1
    ): NavDirections = ActionBParamsFragmentToBParamInfoAeFragment(bParamId, fixTime, thBParamId)
  }
}
