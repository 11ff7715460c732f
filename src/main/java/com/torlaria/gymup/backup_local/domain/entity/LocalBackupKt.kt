/*
 * Maps backup file names to backup types and back through name suffixes; Java callers see these
 * functions on LocalBackupKt.
 */
@file:JvmName("LocalBackupKt")

package com.torlaria.gymup.backup_local.domain.entity

/**
 * Suffixes are checked in order and case-sensitively: "x_backup.db" gives MANUAL, "x_Manual.DB"
 * gives UNKNOWN.
 */
fun LocalBackup.getType() = when {
    name.endsWith("_workout.db") || name.endsWith("_fintrain.db") -> BackupType.WORKOUT
    name.endsWith("_manual.db") || name.endsWith("_backup.db") -> BackupType.MANUAL
    name.endsWith("_upgrade.db") || name.endsWith("_autobackup.db") -> BackupType.UPGRADE
    name.endsWith("_migrate.db") -> BackupType.MIGRATE
    else -> BackupType.UNKNOWN
}

fun BackupType.getFileNamePostfix() = when (this) {
    BackupType.WORKOUT -> "_workout"
    BackupType.UPGRADE -> "_upgrade"
    BackupType.MIGRATE -> "_migrate"
    // UNKNOWN is written as "_manual", so it reads back as MANUAL; callers must append ".db"
    // themselves.
    BackupType.MANUAL, BackupType.UNKNOWN -> "_manual"
}
