package com.torlaria.gymup.bparam.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The action of the old ThBParamHistoryFragment to the body parameter editor: an entry to edit
 * (bParamID) or a parameter to add an entry for (thBParamID); -1 leaves an argument unset, as the
 * editor's arguments default to -1.
 */
class ThBParamHistoryFragmentDirections private constructor() {

    private data class ActionThBParamHistoryFragmentToBParamInfoAeFragment(
        val bParamID: Long,
        val thBParamID: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_thBParamHistoryFragment_to_bParamInfoAeFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("bParamId", this.bParamID)
                result.putLong("thBParamId", this.thBParamID)
                return result
            }
    }

    companion object {
        fun actionThBParamHistoryFragmentToBParamInfoAeFragment(
            bParamID: Long = -1L,
            thBParamID: Long = -1L
        ): NavDirections = ActionThBParamHistoryFragmentToBParamInfoAeFragment(bParamID, thBParamID)
    }
}
