/*
 * Builds navigation directions from the program info screen to three destinations: an exercise
 * screen, a posts screen and a program exercises screen. Each companion function wraps its
 * arguments in a private data class that implements NavDirections, pairing a fixed action id from
 * R with a Bundle of those arguments. A caller hands the returned object to navigation, which
 * reads actionId and arguments.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor leaves the companion functions as the only way to get directions.
 */
class ThProgramInfoFragmentDirections private constructor() {
  private data class ActionThProgramInfoFragmentToThExerciseFragment(
    public val thExerciseId: Long,
    public val selectionMode: Boolean,
    public val nameForAdding: String? = null,
    public val isFromQuickView: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_thProgramInfoFragment_to_thExerciseFragment

    /**
     * A new Bundle is built on every read, so changes to one returned Bundle do not affect later
     * reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // These keys must match the argument names the destination reads; a renamed key there
        // would leave its value unread.
        result.putLong("thExerciseId", this.thExerciseId)
        result.putBoolean("selectionMode", this.selectionMode)
        // A null nameForAdding is still stored under its key.
        result.putString("nameForAdding", this.nameForAdding)
        result.putBoolean("isFromQuickView", this.isFromQuickView)
        return result
      }
  }

  private data class ActionThProgramInfoFragmentToPostsFragment(
    public val entityType: Int,
    public val entityId: Long,
    public val clickedPostId: Long,
    public val showInfoButton: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_thProgramInfoFragment_to_postsFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        result.putLong("clickedPostId", this.clickedPostId)
        result.putBoolean("showInfoButton", this.showInfoButton)
        return result
      }
  }

  private data class ActionThProgramInfoFragmentToThProgramExercisesFragment(
    public val programId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_thProgramInfoFragment_to_thProgramExercisesFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("programId", this.programId)
        return result
      }
  }

  public companion object {
    /**
     * With the defaults, a call with 5L and true yields nameForAdding null and isFromQuickView
     * false.
     */
    public fun actionThProgramInfoFragmentToThExerciseFragment(
      thExerciseId: Long,
      selectionMode: Boolean,
      nameForAdding: String? = null,
      isFromQuickView: Boolean = false
    ): NavDirections = ActionThProgramInfoFragmentToThExerciseFragment(thExerciseId, selectionMode,
        nameForAdding, isFromQuickView)

    public fun actionThProgramInfoFragmentToPostsFragment(
      entityType: Int,
      entityId: Long,
      clickedPostId: Long,
      showInfoButton: Boolean
    ): NavDirections = ActionThProgramInfoFragmentToPostsFragment(entityType, entityId,
        clickedPostId, showInfoButton)

    /**
     * Only the program id is passed to the program exercises screen.
     */
    public fun actionThProgramInfoFragmentToThProgramExercisesFragment(programId: Long):
        NavDirections = ActionThProgramInfoFragmentToThProgramExercisesFragment(programId)
  }
}
