/*
 * Builds the NavDirections for the move to the photos screen. The private data class pairs the
 * action id with a Bundle that carries thBPoseId, and the companion factory is the only way to
 * create one.
 */
package com.torlaria.gymup.bpose.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ThBPoseInfoAeFragmentDirections private constructor() {
  private data class ActionThBPoseInfoAeFragmentToBPhotosFragment(
    val thBPoseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_thBPoseInfoAeFragment_to_bPhotosFragment
    
    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thBPoseId", this.thBPoseId)
        return result
      }
  }
  
  companion object {
    fun actionThBPoseInfoAeFragmentToBPhotosFragment(thBPoseId: Long): NavDirections =
        ActionThBPoseInfoAeFragmentToBPhotosFragment(thBPoseId)
  }
}
