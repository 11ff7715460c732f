/*
 * Declares the local backup operations that the use cases delegate to; getBackups lists files as
 * LocalBackup, and every other call reports its outcome as a Boolean.
 */
package com.torlaria.gymup.feature.backup.local.domain.repository

import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType
import com.torlaria.gymup.feature.backup.local.domain.entity.LocalBackup

interface LocalBackupRepo {

    fun copyPickedFileToBackups(uri: String?): Boolean

    fun getBackups(): List<LocalBackup>

    fun backup(backupType: BackupType, needConcentrateData: Boolean): Boolean

    fun restoreBackup(localBackup: LocalBackup): Boolean

    fun deleteBackup(localBackup: LocalBackup): Boolean

}
