/*
 * Builds navigation actions from the params list screen to two info screens, each carrying the
 * chosen param id as a Long. Callers use the companion factories, which return the private action
 * classes typed only as NavDirections. The navigation controller reads actionId to pick the
 * destination and arguments to fill it.
 */
package com.torlaria.gymup.th_bparam.presentation.thbparams

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ThBParamsFragmentDirections private constructor() {
    /**
     * Being a data class, two actions with the same thBParamId compare equal.
     */
    private data class ActionThBParamsFragmentToThBParamInfoAeFragment(
        val thBParamId: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_thBParamsFragment_to_thBParamInfoAeFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                // A new Bundle is built on every read of arguments, so changing one returned
                // Bundle does not affect later reads.
                val result = Bundle()
                result.putLong("thBParamId", this.thBParamId)
                return result
            }
    }

    private data class ActionThBParamsFragmentToThBParamInfoFragment(
        val thBParamId: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_thBParamsFragment_to_thBParamInfoFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("thBParamId", this.thBParamId)
                return result
            }
    }

    /**
     * The private constructor leaves these factories as the only way to obtain the actions.
     */
    companion object {
        fun actionThBParamsFragmentToThBParamInfoAeFragment(thBParamId: Long): NavDirections =
                ActionThBParamsFragmentToThBParamInfoAeFragment(thBParamId)

        fun actionThBParamsFragmentToThBParamInfoFragment(thBParamId: Long): NavDirections =
                ActionThBParamsFragmentToThBParamInfoFragment(thBParamId)
    }
}
