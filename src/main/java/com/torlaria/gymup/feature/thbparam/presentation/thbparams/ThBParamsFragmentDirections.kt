/*
 * Builds navigation actions from the parameter list screen to two detail destinations, and each
 * action carries the chosen parameter id. The class and its action types are private, so callers
 * can get an action only through the companion factories. Each factory returns a NavDirections
 * whose actionId picks the destination and whose arguments Bundle holds "thBParamId" as a Long.
 */
package com.torlaria.gymup.feature.thbparam.presentation.thbparams

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ThBParamsFragmentDirections private constructor() {
    private data class ActionThBParamsFragmentToThBParamInfoFragment(
        val thBParamId: Long
    ) : NavDirections {
        override val actionId: Int
            get() = R.id.action_thBParamsFragment_to_thBParamInfoFragment

        /**
         * A new Bundle is built on every access, so a caller that changes it does not affect the
         * action or later reads.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("thBParamId", this.thBParamId)
                return result
            }
    }

    private data class ActionThBParamsFragmentToThBParamInfoAeFragment(
        val thBParamId: Long
    ) : NavDirections {
        override val actionId: Int
            get() = R.id.action_thBParamsFragment_to_thBParamInfoAeFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("thBParamId", this.thBParamId)
                return result
            }
    }

    companion object {
        fun actionThBParamsFragmentToThBParamInfoFragment(thBParamId: Long): NavDirections =
            ActionThBParamsFragmentToThBParamInfoFragment(thBParamId)

        fun actionThBParamsFragmentToThBParamInfoAeFragment(thBParamId: Long): NavDirections =
            ActionThBParamsFragmentToThBParamInfoAeFragment(thBParamId)
    }
}
