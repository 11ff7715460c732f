/*
 * Turns each listener-based Drive task from DriveServiceHelper into a suspend function of the same
 * name, so a coroutine can wait for it. Inside each wrapper, the unqualified call goes to the
 * member function, because Kotlin prefers members over extensions, so the wrapper does not call
 * itself. The wrapper then attaches success and failure listeners, and whichever fires resumes the
 * coroutine exactly once. If the coroutine was already cancelled, that resume is ignored.
 */
package com.torlaria.gymup.backup.data

import com.torlaria.gymup.backup.domain.GoogleDriveFileHolder
import java.io.File
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

// Suspending wrappers over the Drive tasks: failures resume with false or null instead of throwing
suspend fun DriveServiceHelper.uploadFile(localFile: File, mimeType: String, folderId: String, destName: String): Boolean = suspendCancellableCoroutine { continuation ->
    uploadFile(localFile, mimeType, folderId, destName)
            .addOnSuccessListener {
                // The task's own result is discarded, so callers learn only that the upload
                // completed.
                continuation.resume(true)
            }
            .addOnFailureListener {
                continuation.resume(false)
            }
}

/**
 * Follows the same true/false pattern as uploadFile, so callers cannot tell different failure
 * causes apart.
 */
suspend fun DriveServiceHelper.downloadFile(fileSaveLocation: File, fileId: String): Boolean = suspendCancellableCoroutine { continuation ->
    downloadFile(fileSaveLocation, fileId)
            .addOnSuccessListener {
                continuation.resume(true)
            }
            .addOnFailureListener {
                continuation.resume(false)
            }
}

suspend fun DriveServiceHelper.queryNotRemovedFiles(folderId: String): List<GoogleDriveFileHolder>? = suspendCancellableCoroutine { continuation ->
    queryNotRemovedFiles(folderId)
            .addOnSuccessListener {
                continuation.resume(it)
            }
            .addOnFailureListener {
                // A null result marks a failed query, which keeps it distinct from any list the
                // task returns.
                continuation.resume(null)
            }
}

suspend fun DriveServiceHelper.createFolderIfNotExist(folderName: String, parentFolderId: String): GoogleDriveFileHolder? = suspendCancellableCoroutine { continuation ->
    createFolderIfNotExist(folderName, parentFolderId)
            .addOnSuccessListener {
                continuation.resume(it)
            }
            .addOnFailureListener {
                // Callers must null-check before using the folder's id.
                continuation.resume(null)
            }
}

suspend fun DriveServiceHelper.searchAliveFolder(folderName: String): List<GoogleDriveFileHolder>? = suspendCancellableCoroutine { continuation ->
    searchAliveFolder(folderName)
            .addOnSuccessListener {
                continuation.resume(it)
            }
            .addOnFailureListener {
                continuation.resume(null)
            }
}

suspend fun DriveServiceHelper.deleteFolderFile(fileId: String): Boolean = suspendCancellableCoroutine { continuation ->
    deleteFolderFile(fileId)
            .addOnSuccessListener {
                continuation.resume(true)
            }
            .addOnFailureListener {
                // Any failure, whatever its cause, becomes a plain false.
                continuation.resume(false)
            }
}
