/*
 * Builds the navigation request from the history screen to the info screen. It packs three Long
 * values into a Bundle under the keys that BParamInfoAeFragmentArgs.fromBundle requires. The
 * constructor is private, so callers use the companion factory, which returns only the
 * NavDirections interface.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparam.history

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class BParamHistoryFragmentDirections private constructor() {

  private data class ActionThBParamHistoryFragmentToBParamInfoAeFragment(
    val bParamId: Long,
    val fixTime: Long,
    val thBParamId: Long
  ) : NavDirections {

    override val actionId: Int = R.id.action_thBParamHistoryFragment_to_bParamInfoAeFragment

    /**
     * A new Bundle is built on every access, so changing a returned bundle does not alter this
     * action.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("bParamId", this.bParamId)
        result.putLong("fixTime", this.fixTime)
        result.putLong("thBParamId", this.thBParamId)
        return result
      }
  }

  companion object {

    fun actionThBParamHistoryFragmentToBParamInfoAeFragment(
      bParamId: Long,
      fixTime: Long,
      thBParamId: Long
    ): NavDirections =
        ActionThBParamHistoryFragmentToBParamInfoAeFragment(bParamId, fixTime, thBParamId)
  }
}
