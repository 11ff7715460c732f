/*
 * Restores the given local backup by delegating to LocalBackupRepo.restoreBackup, returning its
 * Boolean result with no checks of its own.
 */
package com.torlaria.gymup.feature.backup.local.domain.usecase

import com.torlaria.gymup.feature.backup.local.domain.entity.LocalBackup
import com.torlaria.gymup.feature.backup.local.domain.repository.LocalBackupRepo

class RestoreLocalBackupsUseCase(
    private val localBackupRepo: LocalBackupRepo,
) {

    fun execute(localBackup: LocalBackup): Boolean = localBackupRepo.restoreBackup(localBackup)
}
