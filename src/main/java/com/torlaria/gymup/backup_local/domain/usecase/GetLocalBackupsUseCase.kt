/*
 * Returns the repository's list of local backups exactly as given, with no sorting, filtering or
 * other change.
 */
package com.torlaria.gymup.backup_local.domain.usecase

import com.torlaria.gymup.backup_local.domain.entity.LocalBackup
import com.torlaria.gymup.backup_local.domain.repository.LocalBackupRepo

class GetLocalBackupsUseCase(
    private val localBackupRepo: LocalBackupRepo
) {
    fun execute(): List<LocalBackup> {
        return localBackupRepo.getBackups()
    }
}
