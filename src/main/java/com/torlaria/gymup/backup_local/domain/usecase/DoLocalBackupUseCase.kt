/*
 * Asks the repository for a backup of the given type, passing needConcentrateData through
 * untouched and returning the repository's Boolean result as it is.
 */
package com.torlaria.gymup.backup_local.domain.usecase

import com.torlaria.gymup.backup_local.domain.entity.BackupType
import com.torlaria.gymup.backup_local.domain.repository.LocalBackupRepo

class DoLocalBackupUseCase(
    private val localBackupRepo: LocalBackupRepo
) {
    fun execute(backupType: BackupType, needConcentrateData: Boolean): Boolean {
        return localBackupRepo.backup(backupType, needConcentrateData)
    }
}
