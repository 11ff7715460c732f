/*
 * Maps a backup file name to its BackupType by its suffix, and any name without a known suffix
 * gives UNKNOWN.
 */
@file:JvmName("CloudBackupDbRepoKt")

package com.torlaria.gymup.feature.backup.cloud.domain

import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType

fun String.getBackupType(): BackupType {
  return when {
    // Matching is case-sensitive, so "x_WORKOUT.DB" gives UNKNOWN.
    endsWith("_workout.db") || endsWith("_fintrain.db") -> BackupType.WORKOUT
    endsWith("_manual.db") || endsWith("_backup.db") -> BackupType.MANUAL
    endsWith("_upgrade.db") || endsWith("_autobackup.db") -> BackupType.UPGRADE
    endsWith("_migrate.db") -> BackupType.MIGRATE
    else -> BackupType.UNKNOWN
  }
}
