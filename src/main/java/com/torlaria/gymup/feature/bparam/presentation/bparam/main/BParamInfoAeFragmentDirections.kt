/*
 * Defines three navigation actions out of the info screen: to ThBParamsFragment with a selection
 * flag, to the history screen with a thBParamId, and to a comment screen. Each private data class
 * pairs an action id from R with a Bundle built on every read. The history action's key matches
 * the one that BParamHistoryFragmentArgs.fromBundle requires.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparam.main

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class BParamInfoAeFragmentDirections private constructor() {

  /**
   * Each action is a data class, so two requests with equal fields compare equal.
   */
  private data class ActionBParamInfoAeFragmentToThBParamsFragment(
    val selectionMode: Boolean
  ) : NavDirections {

    override val actionId: Int = R.id.action_bParamInfoAeFragment_to_thBParamsFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  private data class ActionBParamInfoAeFragmentToThBParamHistoryFragment(
    val thBParamId: Long
  ) : NavDirections {

    override val actionId: Int = R.id.action_bParamInfoAeFragment_to_thBParamHistoryFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thBParamId", this.thBParamId)
        return result
      }
  }

  /**
   * originalComment may be null; putString still stores the key, with a null value.
   */
  private data class ActionBParamInfoAeFragmentToCommentFragment(
    val originalComment: String?,
    val type: Int,
    val thExerciseId: Long
  ) : NavDirections {

    override val actionId: Int = R.id.action_bParamInfoAeFragment_to_commentFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }

  /**
   * These factories are the only way to create the actions, because the action classes are
   * private.
   */
  companion object {

    fun actionBParamInfoAeFragmentToThBParamsFragment(selectionMode: Boolean): NavDirections =
        ActionBParamInfoAeFragmentToThBParamsFragment(selectionMode)

    fun actionBParamInfoAeFragmentToThBParamHistoryFragment(thBParamId: Long): NavDirections =
        ActionBParamInfoAeFragmentToThBParamHistoryFragment(thBParamId)

    fun actionBParamInfoAeFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long
    ): NavDirections = ActionBParamInfoAeFragmentToCommentFragment(originalComment, type,
        thExerciseId)
  }
}
