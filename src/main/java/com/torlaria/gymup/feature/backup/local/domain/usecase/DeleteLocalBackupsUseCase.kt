/*
 * Deletes one local backup by passing it straight to LocalBackupRepo.deleteBackup and returning
 * that call's Boolean result unchanged.
 */
package com.torlaria.gymup.feature.backup.local.domain.usecase

import com.torlaria.gymup.feature.backup.local.domain.entity.LocalBackup
import com.torlaria.gymup.feature.backup.local.domain.repository.LocalBackupRepo

class DeleteLocalBackupsUseCase(
    private val localBackupRepo: LocalBackupRepo,
) {

    fun execute(localBackup: LocalBackup): Boolean = localBackupRepo.deleteBackup(localBackup)
}
