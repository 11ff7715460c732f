/*
 * Pairs an equipment configuration with its row's selection state, which defaults to unselected.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfgs

import com.torlaria.gymup.feature.equipcfg.domain.EquipCfg

data class EquipCfgItem(
    val equipCfg: EquipCfg,
    val selected: Boolean = false
)
