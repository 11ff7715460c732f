/*
 * Builds the navigation action from the configuration list to the configuration info screen,
 * packing equipCfgId and wExerciseId as Long arguments under those key names. The private data
 * class can only be created through the companion factory, which exposes it as NavDirections.
 */
package com.torlaria.gymup.equipcfg.presenation.equipcfgs

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class EquipCfgsFragmentDirections private constructor() {
  private data class ActionEquipCfgsFragmentToEquipCfgInfoAeFragment(
    val equipCfgId: Long,
    val wExerciseId: Long
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_equipCfgsFragment_to_equipCfgInfoAeFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putLong("equipCfgId", this.equipCfgId)
      result.putLong("wExerciseId", this.wExerciseId)
      return result
    }
  }

  companion object {
    fun actionEquipCfgsFragmentToEquipCfgInfoAeFragment(equipCfgId: Long, wExerciseId: Long):
        NavDirections = ActionEquipCfgsFragmentToEquipCfgInfoAeFragment(equipCfgId, wExerciseId)
  }
}
