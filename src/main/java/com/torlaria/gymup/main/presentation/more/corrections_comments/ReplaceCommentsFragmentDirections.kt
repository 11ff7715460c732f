/*
 * Builds the navigation action from the replace-comments screen to the comment screen. The
 * companion factory wraps the three values in a private data class, whose arguments getter packs
 * them into a new Bundle under fixed keys on every read.
 */
package com.torlaria.gymup.main.presentation.more.corrections_comments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ReplaceCommentsFragmentDirections private constructor() {
  companion object {
    fun actionReplaceCommentsFragmentToCommentFragment(
      originalComment: String?,
      type: Int,
      thExerciseId: Long
    ): NavDirections = ActionReplaceCommentsFragmentToCommentFragment(originalComment, type,
      thExerciseId)
  }

  private data class ActionReplaceCommentsFragmentToCommentFragment(
    val originalComment: String?,
    val type: Int,
    val thExerciseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_replaceCommentsFragment_to_commentFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // originalComment may be null, and putString stores the null under the key as is.
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
      }
  }
}
