/*
 * Builds the navigation action from the equipment-config info screen to the photo screen, pairing
 * an action id from R with a bundle that holds only equipCfgId. The private constructor and
 * private action class leave the companion factory as the only way to obtain it.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.main

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

public class EquipCfgInfoAeFragmentDirections private constructor() {
  private data class ActionEquipCfgInfoAeFragmentToEquipCfgPhotoFragment(
    public val equipCfgId: Long
  ) : NavDirections {
    public override val actionId: Int = R.id.action_equipCfgInfoAeFragment_to_equipCfgPhotoFragment

    /**
     * A new Bundle is built on every read of arguments.
     */
    @Suppress("CyclomaticComplexMethod", "ComplexMethod", "LongMethod")
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("equipCfgId", this.equipCfgId)
        return result
      }
  }

  public companion object {
    public fun actionEquipCfgInfoAeFragmentToEquipCfgPhotoFragment(equipCfgId: Long): NavDirections
        = ActionEquipCfgInfoAeFragmentToEquipCfgPhotoFragment(equipCfgId)
  }
}
