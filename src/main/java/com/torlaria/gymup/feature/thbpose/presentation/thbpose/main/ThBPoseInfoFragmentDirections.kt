/*
 * Builds the navigation action from the pose info screen to the photos screen, packing the pose id
 * into the arguments Bundle under "thBPoseId". Callers reach it only through the factory method,
 * which returns the NavDirections interface while the concrete class stays private.
 */
package com.torlaria.gymup.feature.thbpose.presentation.thbpose.main

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ThBPoseInfoFragmentDirections private constructor() {
    private data class ActionThBPoseInfoFragmentToBPhotosFragment(
        val thBPoseId: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_thBPoseInfoFragment_to_bPhotosFragment

        override val arguments: Bundle
            @Suppress("CAST_NEVER_SUCCEEDS")
            get() {
                val result = Bundle()
                result.putLong("thBPoseId", this.thBPoseId)
                return result
            }
    }

    companion object {
        fun actionThBPoseInfoFragmentToBPhotosFragment(
            thBPoseId: Long
        ): NavDirections = ActionThBPoseInfoFragmentToBPhotosFragment(
            thBPoseId
        )
    }
}
