package com.torlaria.gymup.feature.backup.local.domain.usecase

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.torlaria.gymup.feature.backup.local.domain.repository.LocalBackupRepo

class CopyPickedFileToBackupsUseCase(
    private val localBackupRepo: LocalBackupRepo,
    private val context: Context,
) {

    fun execute(uri: String?): Boolean {
        // A null uri, or one whose display name (asked of its provider, as a document uri may end
        // in an opaque id) does not end in ".db" (any case), returns false without calling the
        // repo.
        val name = uri?.let { DocumentFile.fromSingleUri(context, Uri.parse(it))?.name }
        return if (uri != null && name?.endsWith(".db", true) == true) {
            localBackupRepo.copyPickedFileToBackups(uri)
        } else false
    }
}
