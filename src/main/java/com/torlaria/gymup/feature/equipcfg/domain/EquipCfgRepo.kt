/*
 * Contract for adding, cloning, saving, deleting and looking up equipment configurations per
 * exercise, plus a shared flow that emits the ids of changed configurations.
 */
package com.torlaria.gymup.feature.equipcfg.domain

import kotlinx.coroutines.flow.SharedFlow

interface EquipCfgRepo {
    fun registerEquipCfgChanged(equipCfgId: Long): Boolean
    fun listenEquipCfgChange(): SharedFlow<Long>
    fun add(equipCfg: EquipCfg)
    fun clone(equipCfg: EquipCfg)
    fun saveEquipCfg(equipCfg: EquipCfg)
    fun delete(equipCfg: EquipCfg)
    fun getEquipCfgs(thExerciseId: Long): List<EquipCfg>
    fun getEquipCfg(equipCfgId: Long): EquipCfg?
    suspend fun loadPhotoFromSD(equipCfg: EquipCfg)
}
