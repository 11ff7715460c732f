/*
 * Stored row for an equipment configuration, with optional inline photo bytes and a stored photo
 * file name.
 */
package com.torlaria.gymup.feature.equipcfg.data.storage.entity

data class EquipCfgSt(
        val id: Long,
        val userId: Long?,
        val thExerciseId: Long,
        val description: String?,
        val photo: ByteArray?,
        val photoNameOnSD: String?,
        val addDateTime: Long
)
