/*
 * Builds navigation actions from the community posts screen to three destinations: the posts for
 * an entity, program info, and exercise details. Each private data class pairs a fixed action id
 * with its arguments and writes them into a Bundle under string keys whenever arguments is read.
 * The companion functions are the only way to create these classes, and they expose them just as
 * NavDirections. The keys are the argument names the destination screens read back, so renaming
 * one on either side breaks the hand-off.
 */
package com.torlaria.gymup.feature.post.presentation.community

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor prevents instances; callers use only the companion functions.
 */
class CommunityPostsFragmentDirections private constructor() {
  /**
   * Being a data class gives value equality, so two actions with the same five arguments compare
   * equal.
   */
  private data class ActionCommunityPostsFragmentToPostsFragment(
    public val entityType: Int,
    public val entityId: Long,
    public val clickedPostId: Long,
    public val showInfoButton: Boolean,
    public val lockedEntity: Boolean,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_communityPostsFragment_to_postsFragment

    /**
     * Each read builds a new Bundle, so changing a returned bundle does not alter the action or
     * later reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        result.putLong("clickedPostId", this.clickedPostId)
        result.putBoolean("showInfoButton", this.showInfoButton)
        result.putBoolean("lockedEntity", this.lockedEntity)
        return result
      }
  }

  /**
   * Carries only the program id and whether the destination should hide its add button.
   */
  private data class ActionCommunityPostsFragmentToThProgramInfoFragment(
    public val thProgramId: Long,
    public val hideAddButton: Boolean,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_communityPostsFragment_to_thProgramInfoFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thProgramId", this.thProgramId)
        result.putBoolean("hideAddButton", this.hideAddButton)
        return result
      }
  }

  /**
   * nameForAdding defaults to null and isFromQuickView to false, matching the defaults on the
   * factory function.
   */
  private data class ActionCommunityPostsFragmentToThExerciseFragment(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_communityPostsFragment_to_thExerciseFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // A null nameForAdding is still written, stored under its key as a null value rather than
        // left out.
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
      }
  }

  public companion object {
    /**
     * All five arguments are required here, with no defaults, unlike the exercise action.
     */
    public fun actionCommunityPostsFragmentToPostsFragment(
      entityType: Int,
      entityId: Long,
      clickedPostId: Long,
      showInfoButton: Boolean,
      lockedEntity: Boolean,
    ): NavDirections = ActionCommunityPostsFragmentToPostsFragment(entityType, entityId,
        clickedPostId, showInfoButton, lockedEntity)

    public fun actionCommunityPostsFragmentToThProgramInfoFragment(
      thProgramId: Long,
      hideAddButton: Boolean,
    ): NavDirections = ActionCommunityPostsFragmentToThProgramInfoFragment(thProgramId,
        hideAddButton)

    /**
     * Callers may omit the last two arguments; they fall back to null and false.
     */
    public fun actionCommunityPostsFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false,
    ): NavDirections = ActionCommunityPostsFragmentToThExerciseFragment(thExerciseId,
        selectionMode, nameForAdding, isFromQuickView)
  }
}
