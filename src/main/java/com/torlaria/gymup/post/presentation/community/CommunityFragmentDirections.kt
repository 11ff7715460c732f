/*
 * Creates the navigation action from the community screen to the posts screen, carrying five typed
 * arguments. The companion factory is the only way to build it, because the outer constructor and
 * the action class are both private. The action reports a fixed action id and packs its fields
 * into a Bundle under keys matching the property names.
 */
package com.torlaria.gymup.post.presentation.community

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class CommunityFragmentDirections private constructor() {
  private data class ActionCommunityFragmentToPostsFragment(
    public val entityType: Int,
    public val entityId: Long,
    public val clickedPostId: Long,
    public val showInfoButton: Boolean,
    public val lockedEntity: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_communityFragment_to_postsFragment

    public override val arguments: Bundle
        get() {
          // A fresh Bundle is built on every read, so a caller that changes it does not affect the
          // action.
          val result = Bundle()
          result.putInt("entityType", this.entityType)
          result.putLong("entityId", this.entityId)
          result.putLong("clickedPostId", this.clickedPostId)
          result.putBoolean("showInfoButton", this.showInfoButton)
          result.putBoolean("lockedEntity", this.lockedEntity)
          return result
        }
  }

  public companion object {
    public fun actionCommunityFragmentToPostsFragment(
      entityType: Int,
      entityId: Long,
      clickedPostId: Long,
      showInfoButton: Boolean,
      lockedEntity: Boolean
    ): NavDirections = ActionCommunityFragmentToPostsFragment(entityType, entityId, clickedPostId,
        showInfoButton, lockedEntity)
  }

}
