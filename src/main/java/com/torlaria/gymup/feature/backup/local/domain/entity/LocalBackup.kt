package com.torlaria.gymup.feature.backup.local.domain.entity

/**
 * The backup type is not stored here; getType derives it from name.
 */
data class LocalBackup(
    val path: String, // полный путь до файла
    val name: String, // название файла
    val size: Long,
    val lastModified: Long, // дата последнего изменения в мс
)
