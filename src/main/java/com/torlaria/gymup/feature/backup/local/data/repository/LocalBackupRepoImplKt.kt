/*
 * Maps a backup file on disk to the domain LocalBackup, taking its path, name, byte length and
 * modification time.
 */
@file:JvmName("LocalBackupRepoImplKt")

package com.torlaria.gymup.feature.backup.local.data.repository

import com.torlaria.gymup.feature.backup.local.domain.entity.LocalBackup

import java.io.File

fun File.toDomain(): LocalBackup {
    return LocalBackup(
        path = path,
        name = name,
        size = length(),
        lastModified = lastModified()
    )
}
