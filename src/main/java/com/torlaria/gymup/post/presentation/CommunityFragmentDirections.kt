/*
 * Builds the NavDirections for going from the community screen to the posts screen. The companion
 * factory wraps the four values in a private data class. Its arguments getter packs them into a
 * new Bundle on every read, and actionId names the navigation action.
 */
package com.torlaria.gymup.post.presentation

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * Navigation directions of the old community screen in this package (written from its calls: no
 * copy of them exists). The arguments go into the bundle under the names that PostsFragmentArgs reads.
 */
class CommunityFragmentDirections private constructor() {
  private data class ActionCommunityFragmentToPostsFragment(
    public val entityType: Int,
    public val entityId: Long,
    public val postId: Long,
    public val isShowTitle: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_communityFragment_to_postsFragment

    public override val arguments: Bundle
        get() {
          val result = Bundle()
          result.putInt("entityType", this.entityType)
          result.putLong("entityId", this.entityId)
          // For these two keys the bundle names differ from the property names: postId is stored
          // as clickedPostId, and isShowTitle as showInfoButton.
          result.putLong("clickedPostId", this.postId)
          result.putBoolean("showInfoButton", this.isShowTitle)
          return result
        }
  }

  public companion object {
    public fun actionCommunityFragmentToPostsFragment(
      entityType: Int,
      entityId: Long,
      postId: Long,
      isShowTitle: Boolean
    ): NavDirections = ActionCommunityFragmentToPostsFragment(entityType, entityId, postId,
        isShowTitle)
  }
}
