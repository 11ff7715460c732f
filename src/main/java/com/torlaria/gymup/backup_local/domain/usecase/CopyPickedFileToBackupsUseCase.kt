package com.torlaria.gymup.backup_local.domain.usecase

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.torlaria.gymup.backup_local.domain.repository.LocalBackupRepo

class CopyPickedFileToBackupsUseCase(
    private val localBackupRepo: LocalBackupRepo,
    private val context: Context
) {
    fun execute(uri: Uri?): Boolean {
        // A null uri or display name, or "a.txt", returns false without touching the repository;
        // "a.DB" passes. The name is asked of the provider, as a document uri may end in an
        // opaque id.
        if (uri?.let { DocumentFile.fromSingleUri(context, it)?.name }?.endsWith(".db", ignoreCase = true) == true) {
            return localBackupRepo.copyPickedFileToBackups(uri)
        } else {
            return false
        }
    }
}
