/*
 * Passes restoring one local backup to the repository and returns its Boolean result unchanged,
 * with no checks of its own.
 */
package com.torlaria.gymup.backup_local.domain.usecase

import com.torlaria.gymup.backup_local.domain.entity.LocalBackup
import com.torlaria.gymup.backup_local.domain.repository.LocalBackupRepo

class RestoreLocalBackupsUseCase(
    private val localBackupRepo: LocalBackupRepo
) {
    fun execute(localBackup: LocalBackup): Boolean {
        return localBackupRepo.restoreBackup(localBackup)
    }
}
