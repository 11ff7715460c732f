package com.torlaria.gymup.feature.backup.local.domain.usecase

import com.torlaria.gymup.feature.backup.local.domain.repository.LocalBackupRepo

class CopyPickedFileToBackupsUseCase(
    private val localBackupRepo: LocalBackupRepo,
) {

    fun execute(uri: String?): Boolean {
        // A null uri, or one not ending in ".db" (any case), returns false without calling the
        // repo.
        return if (uri != null && uri.endsWith(".db", true)) {
            localBackupRepo.copyPickedFileToBackups(uri)
        } else false
    }
}
