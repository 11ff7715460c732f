package com.torlaria.gymup.feature.equipcfg.data.storage

import com.torlaria.gymup.feature.equipcfg.data.storage.entity.EquipCfgSt
import com.torlaria.gymup.feature.user.domain.CurrentUser

/**
 * Ids are row ids from the database. getEquipCfgs is limited to one user, but
 * isPhotoUsedByAnotherEquipCfg checks every row.
 */
interface EquipCfgStorage {
    /** Добавляет конфигурацию снаряда.
     * @return id добавленной конфигурации
     */
    fun addEquipCfg(equipCfg: EquipCfgSt): Long

    /** Возвращает конфигурацию снаряда с заданным id. */
    fun getEquipCfg(equipCfgId: Long): EquipCfgSt?

    /** Возвращает конфигурации пользователя для заданного thExercise. */
    fun getEquipCfgs(thExerciseId: Long, user: CurrentUser?): List<EquipCfgSt>

    /** Проверяет, является ли заданная фотография (по фото названию) на SD уже используемым
     * в другой конфигурации снаряда (with equipCfgId != current). */
    fun isPhotoUsedByAnotherEquipCfg(equipCfgId: Long, photoNameOnSd: String): Boolean

    /** Обновляет конфигурацию. */
    fun saveEquipCfg(equipCfg: EquipCfgSt)

    /** Удаляет заданную конфигурацию. */
    fun delete(equipCfg: EquipCfgSt)
}
