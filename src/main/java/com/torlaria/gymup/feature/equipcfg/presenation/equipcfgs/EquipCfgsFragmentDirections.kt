/*
 * Builds the navigation action from the configuration list to the configuration info screen and
 * packs equipCfgId and wExerciseId into its arguments. The action class is private, so callers
 * obtain it only through the companion factory.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfgs

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class EquipCfgsFragmentDirections private constructor() {
  private data class ActionEquipCfgsFragmentToEquipCfgInfoAeFragment(
    val equipCfgId: Long,
    val wExerciseId: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_equipCfgsFragment_to_equipCfgInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("equipCfgId", this.equipCfgId)
        result.putLong("wExerciseId", this.wExerciseId)
        return result
      }
  }

  companion object {
    fun actionEquipCfgsFragmentToEquipCfgInfoAeFragment(equipCfgId: Long, wExerciseId: Long): NavDirections = ActionEquipCfgsFragmentToEquipCfgInfoAeFragment(equipCfgId, wExerciseId)
  }
}
