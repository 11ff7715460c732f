/*
 * Creates a local backup of the given BackupType by forwarding both arguments unchanged to
 * LocalBackupRepo.backup and returning its Boolean result.
 */
package com.torlaria.gymup.feature.backup.local.domain.usecase

import com.torlaria.gymup.feature.backup.local.domain.entity.BackupType
import com.torlaria.gymup.feature.backup.local.domain.repository.LocalBackupRepo

class DoLocalBackupUseCase(
    private val localBackupRepo: LocalBackupRepo,
) {

    fun execute(backupType: BackupType, needConcentrateData: Boolean): Boolean =
        localBackupRepo.backup(backupType, needConcentrateData)
}
