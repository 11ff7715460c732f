/*
 * Builds navigation requests that leave the posts screen for a program info screen or an exercise
 * screen. Each private data class pairs a fixed action id with its arguments, and those arguments
 * are packed into a new Bundle every time they are read. The constructor is private, so callers
 * reach these classes only through the companion factories, which return them typed as
 * NavDirections.
 */
package com.torlaria.gymup.feature.post.presentation.posts

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class PostsFragmentDirections private constructor() {
  /**
   * As a data class, two requests with the same id and flag are equal.
   */
  private data class ActionPostsFragmentToThProgramInfoFragment(
    public val thProgramId: Long,
    public val hideAddButton: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_postsFragment_to_thProgramInfoFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The Bundle keys are the argument names the receiving screen reads, so renaming either
        // side breaks delivery.
        result.putLong("thProgramId", this.thProgramId)
        result.putBoolean("hideAddButton", this.hideAddButton)
        return result
      }
  }

  private data class ActionPostsFragmentToThExerciseFragment(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_postsFragment_to_thExerciseFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // A null nameForAdding is still stored under its key, as a null string.
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
      }
  }

  public companion object {
    public fun actionPostsFragmentToThProgramInfoFragment(thProgramId: Long,
        hideAddButton: Boolean): NavDirections = ActionPostsFragmentToThProgramInfoFragment(thProgramId, hideAddButton)

    /**
     * Only the first two arguments are required; leaving out the rest gives no name and
     * isFromQuickView false.
     */
    public fun actionPostsFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false,
    ): NavDirections = ActionPostsFragmentToThExerciseFragment(thExerciseId, selectionMode, nameForAdding, isFromQuickView)
  }
}
