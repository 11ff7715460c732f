/*
 * Builds the one navigation action from the body-graphics screen to the history screen, passing
 * thBParamId under that key; the companion factory is the only way to create it.
 */
package com.torlaria.gymup.bparam.ui

import android.os.Bundle

import androidx.navigation.NavDirections

import com.torlaria.gymup.R

class BodyGraphicsFragmentDirections private constructor() {
  private data class ActionBodyGraphicsFragmentToThBParamHistoryFragment(
    val thBParamId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_bodyGraphicsFragment_to_thBParamHistoryFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("thBParamId", this.thBParamId)
        return result
      }
  }

  companion object {
    fun actionBodyGraphicsFragmentToThBParamHistoryFragment(thBParamId: Long): NavDirections =
        ActionBodyGraphicsFragmentToThBParamHistoryFragment(thBParamId)
  }
}
