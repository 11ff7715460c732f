/*
 * Builds the two navigation requests from the pose list: one to the read-only pose info screen and
 * one to the add/edit screen. Both put thBPoseId into a Bundle under the same key, each with its
 * own action id. ThBPosesFragment passes -1 to the add/edit action when no pose exists yet. The
 * constructor is private, so the companion factories are the only way to get these requests.
 */
package com.torlaria.gymup.bpose.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

public class ThBPosesFragmentDirections private constructor() {
  private data class ActionThBPosesFragmentToThBPoseInfoFragment(
    public val thBPoseId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_thBPosesFragment_to_thBPoseInfoFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thBPoseId", this.thBPoseId)
        return result
      }
  }

  private data class ActionThBPosesFragmentToThBPoseInfoAeFragment(
    public val thBPoseId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_thBPosesFragment_to_thBPoseInfoAeFragment

    /**
     * Passes the id through unchanged, including -1 for a new pose; this code does not check it.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thBPoseId", this.thBPoseId)
        return result
      }
  }

  public companion object {
    public fun actionThBPosesFragmentToThBPoseInfoFragment(thBPoseId: Long): NavDirections =
        ActionThBPosesFragmentToThBPoseInfoFragment(thBPoseId)

    public fun actionThBPosesFragmentToThBPoseInfoAeFragment(thBPoseId: Long): NavDirections =
        ActionThBPosesFragmentToThBPoseInfoAeFragment(thBPoseId)
  }
}
