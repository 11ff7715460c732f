/*
 * Builds the navigation actions that leave the photo info screen: one goes to the pose list, the
 * other to the comment editor. Callers can get them only through the companion's factory
 * functions, because the outer constructor and both action classes are private. Each action pairs
 * a resource action id with a Bundle of its arguments.
 */
package com.torlaria.gymup.bphoto.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class BPhotoInfoAeFragmentDirections private constructor() {
  private data class ActionBPhotoInfoAeFragmentToThBPosesFragment(
    val selectionMode: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_bPhotoInfoAeFragment_to_thBPosesFragment

    /**
     * A fresh Bundle is built on every access, so changes a receiver makes to it never reach the
     * action.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("selectionMode", this.selectionMode)
        return result
      }
  }

  private data class ActionBPhotoInfoAeFragmentToCommentFragment(
    val originalComment: String?,
    val type: Int,
    val thExerciseId: Long = -1
  ) : NavDirections {
    override val actionId: Int = R.id.action_bPhotoInfoAeFragment_to_commentFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        // thExerciseId is always written, as -1 when the caller passes nothing.
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }

  companion object {
    fun actionBPhotoInfoAeFragmentToThBPosesFragment(selectionMode: Boolean): NavDirections =
        ActionBPhotoInfoAeFragmentToThBPosesFragment(selectionMode)

    fun actionBPhotoInfoAeFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long = -1
    ): NavDirections = ActionBPhotoInfoAeFragmentToCommentFragment(originalComment, type, thExerciseId)
  }
}
