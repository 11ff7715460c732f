/*
 * Lists the local backups by returning LocalBackupRepo.getBackups as is, with no filtering or
 * sorting here.
 */
package com.torlaria.gymup.feature.backup.local.domain.usecase

import com.torlaria.gymup.feature.backup.local.domain.entity.LocalBackup
import com.torlaria.gymup.feature.backup.local.domain.repository.LocalBackupRepo

class GetLocalBackupsUseCase(
    private val localBackupRepo: LocalBackupRepo,
) {

    fun execute(): List<LocalBackup> = localBackupRepo.getBackups()
}
