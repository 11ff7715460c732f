/*
 * Builds the navigation requests that leave the poses screen for one of two pose info screens.
 * Each private action pairs a fixed action id with a Bundle holding the pose id as a Long under
 * "thBPoseId". The companion factories return them only as NavDirections, so callers never see the
 * concrete types.
 */
package com.torlaria.gymup.feature.thbpose.presentation.thbposes

import android.os.Bundle

import androidx.navigation.NavDirections

import com.torlaria.gymup.R

class ThBPosesFragmentDirections private constructor() {
    private data class ActionThBPosesFragmentToThBPoseInfoFragment(
        val thBPoseId: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_thBPosesFragment_to_thBPoseInfoFragment

        /**
         * Builds a new Bundle on every access, so changes made to a returned bundle are not kept.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("thBPoseId", this.thBPoseId)
                return result
            }
    }

    private data class ActionThBPosesFragmentToThBPoseInfoAeFragment(
        val thBPoseId: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_thBPosesFragment_to_thBPoseInfoAeFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("thBPoseId", this.thBPoseId)
                return result
            }
    }

    companion object {
        fun actionThBPosesFragmentToThBPoseInfoFragment(thBPoseId: Long): NavDirections =
                ActionThBPosesFragmentToThBPoseInfoFragment(thBPoseId)

        fun actionThBPosesFragmentToThBPoseInfoAeFragment(thBPoseId: Long): NavDirections =
                ActionThBPosesFragmentToThBPoseInfoAeFragment(thBPoseId)
    }
}
