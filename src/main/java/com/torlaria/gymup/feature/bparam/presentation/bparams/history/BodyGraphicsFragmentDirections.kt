/*
 * Builds the navigation action from the body graphics screen to the history of one parameter. The
 * private constructor and private action class leave the companion factory as the only way to get
 * it.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.history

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
     * Each read builds a new Bundle holding just the id under the key "thBParamId".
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
