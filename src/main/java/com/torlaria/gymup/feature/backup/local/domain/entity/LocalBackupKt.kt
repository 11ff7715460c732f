/*
 * Maps a backup file name to its BackupType by suffix, and a type to the suffix used when naming
 * new backups.
 */
@file:JvmName("LocalBackupKt")

package com.torlaria.gymup.feature.backup.local.domain.entity

/**
 * Matching is case-sensitive and includes ".db": "a_fintrain.db" gives WORKOUT, but "a_workout.DB"
 * gives UNKNOWN.
 */
fun LocalBackup.getType() = when {
    name.endsWith("_workout.db") || name.endsWith("_fintrain.db") -> { // _fintrain - старый постфикс
        BackupType.WORKOUT
    }
    name.endsWith("_manual.db") || name.endsWith("_backup.db") -> { // _backup - старый постфикс
        BackupType.MANUAL
    }
    name.endsWith("_upgrade.db") || name.endsWith("_autobackup.db") -> { // _autobackup - старый постфикс
        BackupType.UPGRADE
    }
    name.endsWith("_migrate.db") -> {
        BackupType.MIGRATE
    }
    else -> BackupType.UNKNOWN
}

val BackupType.fileNamePostfix
    get() = when (this) {
        BackupType.MANUAL -> "_manual"
        BackupType.WORKOUT -> "_workout"
        BackupType.UPGRADE -> "_upgrade"
        BackupType.MIGRATE -> "_migrate"
        // UNKNOWN shares MANUAL's suffix, so a file named with it reads back as MANUAL.
        BackupType.UNKNOWN -> "_manual"
    }
