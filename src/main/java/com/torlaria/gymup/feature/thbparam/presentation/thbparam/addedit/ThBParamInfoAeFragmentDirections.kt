/*
 * Builds the navigation action from the add/edit screen to the history screen and packs thBParamId
 * under the same key that the args class reads. Callers get it only through the companion factory,
 * because the constructor is private.
 */
package com.torlaria.gymup.feature.thbparam.presentation.thbparam.addedit

import android.os.Bundle

import androidx.navigation.NavDirections

import com.torlaria.gymup.R

class ThBParamInfoAeFragmentDirections private constructor() {
  private data class ActionThBParamInfoAeFragmentToThBParamHistoryFragment(
    val thBParamId: Long
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_thBParamInfoAeFragment_to_thBParamHistoryFragment

    /**
     * The getter builds a new Bundle on each read.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thBParamId", this.thBParamId)
        return result
      }
  }

  companion object {
    fun actionThBParamInfoAeFragmentToThBParamHistoryFragment(thBParamId: Long): NavDirections =
        ActionThBParamInfoAeFragmentToThBParamHistoryFragment(thBParamId)
  }
}
