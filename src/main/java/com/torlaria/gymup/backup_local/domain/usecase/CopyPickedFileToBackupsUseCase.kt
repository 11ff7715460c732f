package com.torlaria.gymup.backup_local.domain.usecase

import android.net.Uri
import com.torlaria.gymup.backup_local.domain.repository.LocalBackupRepo

class CopyPickedFileToBackupsUseCase(
    private val localBackupRepo: LocalBackupRepo
) {
    fun execute(uri: Uri?): Boolean {
        // A null uri or path, or "a.txt", returns false without touching the repository; "a.DB"
        // passes.
        if (uri?.path?.endsWith(".db", ignoreCase = true) == true) {
            return localBackupRepo.copyPickedFileToBackups(uri)
        } else {
            return false
        }
    }
}
