/*
 * Builds the navigation action from the info screen to the history screen and puts thBParamId in
 * its arguments under the key "thBParamId". The private constructor leaves the companion factory
 * as the only way to create it.
 */
package com.torlaria.gymup.feature.thbparam.presentation.thbparam.main

import android.os.Bundle

import androidx.navigation.NavDirections

import com.torlaria.gymup.R

class ThBParamInfoFragmentDirections private constructor() {
    private data class ActionThBParamInfoFragmentToThBParamHistoryFragment2(
        val thBParamId: Long,
    ) : NavDirections {
        override val actionId: Int = R.id.action_thBParamInfoFragment_to_thBParamHistoryFragment2

        /**
         * A new Bundle is built on every read.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("thBParamId", thBParamId)
            }
    }

    companion object {
        fun actionThBParamInfoFragmentToThBParamHistoryFragment2(
            thBParamId: Long,
        ): NavDirections = ActionThBParamInfoFragmentToThBParamHistoryFragment2(
            thBParamId = thBParamId,
        )
    }
}
