/*
 * Contract the use cases call to list, create, restore and delete local backups and to import a
 * picked file by uri; every mutating call returns a Boolean.
 */
package com.torlaria.gymup.backup_local.domain.repository

import android.net.Uri
import com.torlaria.gymup.backup_local.domain.entity.BackupType
import com.torlaria.gymup.backup_local.domain.entity.LocalBackup

interface LocalBackupRepo {
    fun getBackups(): List<LocalBackup>
    fun backup(backupType: BackupType, needConcentrateData: Boolean): Boolean
    fun restoreBackup(localBackup: LocalBackup): Boolean
    fun deleteBackup(localBackup: LocalBackup): Boolean
    fun copyPickedFileToBackups(uri: Uri): Boolean
}
