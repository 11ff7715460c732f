/*
 * Storage contract for equipment config rows: addEquipCfg returns the new row id, and
 * isPhotoUsedByAnotherEquipCfg reports whether any other row names the given photo file.
 */
package com.torlaria.gymup.equipcfg.data.storage

import com.torlaria.gymup.equipcfg.data.storage.entity.EquipCfgSt
import com.torlaria.gymup.user.domain.CurrentUser

interface EquipCfgStorage {
    fun addEquipCfg(equipCfg: EquipCfgSt): Long
    fun getEquipCfg(equipCfgId: Long): EquipCfgSt?
    fun getEquipCfgs(thExerciseId: Long, user: CurrentUser): List<EquipCfgSt>
    fun isPhotoUsedByAnotherEquipCfg(equipCfgId: Long, photoNameOnSd: String): Boolean
    fun saveEquipCfg(equipCfg: EquipCfgSt)
    fun delete(equipCfg: EquipCfgSt)
}
