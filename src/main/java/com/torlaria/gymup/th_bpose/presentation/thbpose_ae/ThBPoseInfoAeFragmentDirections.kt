/*
 * Builds the navigation action to the photos screen, packing thBPoseId under the same key that the
 * Args class reads.
 */
package com.torlaria.gymup.th_bpose.presentation.thbpose_ae

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ThBPoseInfoAeFragmentDirections private constructor() {
  private data class ActionThBPoseInfoAeFragmentToBPhotosFragment(
    val thBPoseId: Long
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_thBPoseInfoAeFragment_to_bPhotosFragment

    public override val arguments: Bundle
      get() {
        // A fresh Bundle is built on every read, so changes to a returned Bundle never reach later
        // navigations.
        val result = Bundle()
        result.putLong("thBPoseId", this@ActionThBPoseInfoAeFragmentToBPhotosFragment.thBPoseId)
        return result
      }
  }

  companion object {
    public fun actionThBPoseInfoAeFragmentToBPhotosFragment(thBPoseId: Long):
        NavDirections = ActionThBPoseInfoAeFragmentToBPhotosFragment(thBPoseId)
  }
}
