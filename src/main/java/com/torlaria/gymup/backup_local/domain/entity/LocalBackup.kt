/*
 * Value describing one backup file; as a data class, instances compare by all four fields.
 */
package com.torlaria.gymup.backup_local.domain.entity

data class LocalBackup(
    val path: String,
    val name: String,
    val size: Long,
    val lastModified: Long,
)
