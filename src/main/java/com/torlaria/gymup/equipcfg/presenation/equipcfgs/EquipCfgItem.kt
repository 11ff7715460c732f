/*
 * Pairs a configuration with whether its row is drawn as selected.
 */
package com.torlaria.gymup.equipcfg.presenation.equipcfgs

import com.torlaria.gymup.equipcfg.domain.EquipCfg

data class EquipCfgItem (
  val equipCfg: EquipCfg,
  val selected: Boolean = false
)
