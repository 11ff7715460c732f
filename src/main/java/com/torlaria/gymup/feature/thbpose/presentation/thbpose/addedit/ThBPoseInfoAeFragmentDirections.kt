/*
 * Builds the navigation action from the info fragment to the photos fragment and packs the pose id
 * into a Bundle under "thBPoseId". The constructor is private, so the companion factory is the
 * only way to get an instance.
 */
package com.torlaria.gymup.feature.thbpose.presentation.thbpose.addedit

import android.os.Bundle

import androidx.navigation.NavDirections

import com.torlaria.gymup.R

class ThBPoseInfoAeFragmentDirections private constructor() {
  private data class ActionThBPoseInfoAeFragmentToBPhotosFragment(
    val thBPoseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_thBPoseInfoAeFragment_to_bPhotosFragment

    /**
     * The getter runs on every access, so each read returns a new Bundle.
     */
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
