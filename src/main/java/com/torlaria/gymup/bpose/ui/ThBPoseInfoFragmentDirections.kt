/*
 * Builds the navigation request from the pose info screen to the photos screen. The request pairs
 * the action id with a Bundle that holds thBPoseId under the key ThBPoseInfoFragmentArgs reads.
 * Callers get it through the companion factory, because the constructor is private.
 */
package com.torlaria.gymup.bpose.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

public class ThBPoseInfoFragmentDirections private constructor() {
  private data class ActionThBPoseInfoFragmentToBPhotosFragment(
    public val thBPoseId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_thBPoseInfoFragment_to_bPhotosFragment

    /**
     * A new Bundle is built on every read of this property.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thBPoseId", this.thBPoseId)
        return result
      }
  }

  public companion object {
    public fun actionThBPoseInfoFragmentToBPhotosFragment(thBPoseId: Long): NavDirections =
        ActionThBPoseInfoFragmentToBPhotosFragment(thBPoseId)
  }
}
