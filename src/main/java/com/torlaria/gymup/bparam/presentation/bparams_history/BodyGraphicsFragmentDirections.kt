/*
 * Supplies the navigation action from the body graphics screen to the history of one parameter,
 * packing the chosen id into a Bundle under "thBParamId".
 */
package com.torlaria.gymup.bparam.presentation.bparams_history

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class BodyGraphicsFragmentDirections private constructor() {
  private data class ActionBodyGraphicsFragmentToThBParamHistoryFragment(
    val thBParamId: Long
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_bodyGraphicsFragment_to_thBParamHistoryFragment

    /**
     * A new Bundle is built on each read of arguments, so callers never share one instance.
     */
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
