/*
 * Builds the two navigation actions that leave ThBParamsFragment. Each action carries a Long under
 * the key thBParamId. Both action classes and the outer constructor are private, so callers can
 * get them only from the companion factories, typed as NavDirections.
 */
package com.torlaria.gymup.bparam.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class ThBParamsFragmentDirections private constructor() {
    private data class ActionThBParamsFragmentToThBParamInfoAeFragment(
        val thBParamId: Long
    ) : NavDirections {
        /**
         * actionId selects which navigation action, and so which destination, is used.
         */
        override val actionId: Int = R.id.action_thBParamsFragment_to_thBParamInfoAeFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("thBParamId", this.thBParamId)
                return result
            }
    }

    private data class ActionThBParamsFragmentToThBParamInfoFragment(
        val thBParamId: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_thBParamsFragment_to_thBParamInfoFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("thBParamId", this.thBParamId)
                return result
            }
    }

    companion object {
        /**
         * ThBParamsFragment passes -1 here when no existing parameter is involved.
         */
        fun actionThBParamsFragmentToThBParamInfoAeFragment(thBParamId: Long): NavDirections =
                ActionThBParamsFragmentToThBParamInfoAeFragment(thBParamId)

        fun actionThBParamsFragmentToThBParamInfoFragment(thBParamId: Long): NavDirections =
                ActionThBParamsFragmentToThBParamInfoFragment(thBParamId)
    }
}
