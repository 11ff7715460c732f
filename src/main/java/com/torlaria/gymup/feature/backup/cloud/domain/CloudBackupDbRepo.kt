package com.torlaria.gymup.feature.backup.cloud.domain

import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType

/**
 * Operations report success as a Boolean; the list call returns null when it fails.
 */
interface CloudBackupDbRepo {
    suspend fun backupToDrive(backupType: BackupType, needConcentrateData: Boolean): Boolean
    suspend fun getDriveBackups(): List<GoogleDriveFileHolder>?
    suspend fun removeBackup(backupId: String?): Boolean
    suspend fun restoreFromDrive(googleDriveFileHolder: GoogleDriveFileHolder): Boolean
}
