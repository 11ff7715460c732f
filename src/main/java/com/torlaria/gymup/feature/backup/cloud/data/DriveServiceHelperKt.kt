/*
 * Turns the task-and-listener calls of DriveServiceHelper into suspend functions. Each function
 * starts one helper call and suspends until a success or failure listener fires, then resumes with
 * the result. A failure never throws: its exception is dropped and reported as false or null, so
 * callers must check the return value. No cancellation handler is registered, so cancelling the
 * coroutine does not stop the helper's operation.
 */
package com.torlaria.gymup.feature.backup.cloud.data

import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import kotlin.coroutines.resume

suspend fun uploadFile(
    driveServiceHelper: DriveServiceHelper,
    localFile: File,
    mimeType: String,
    folderId: String?,
    destName: String
): Boolean = suspendCancellableCoroutine { continuation ->
    driveServiceHelper.uploadFile(localFile, mimeType, folderId, destName)
        .addOnSuccessListener {
            // The task's success value is ignored, and only the fact that it completed is
            // reported.
            continuation.resume(true)
        }
        .addOnFailureListener { _ ->
            continuation.resume(false)
        }
}

/**
 * Returns true only when the download task succeeds, and false on failure.
 */
suspend fun downloadFile(
    driveServiceHelper: DriveServiceHelper,
    fileSaveLocation: File,
    fileId: String?
): Boolean = suspendCancellableCoroutine { continuation ->
    driveServiceHelper.downloadFile(fileSaveLocation, fileId)
        .addOnSuccessListener { continuation.resume(true) }
        .addOnFailureListener { _ ->
            continuation.resume(false)
        }
}

/**
 * A null result signals failure. A successful result is passed through unchanged, so callers can
 * tell a failed query apart from a query that succeeded.
 */
suspend fun queryNotRemovedFiles(driveServiceHelper: DriveServiceHelper, folderId: String?): List<GoogleDriveFileHolder>? =
    suspendCancellableCoroutine { continuation ->
        driveServiceHelper.queryNotRemovedFiles(folderId)
            .addOnSuccessListener { result -> continuation.resume(result) }
            .addOnFailureListener { _ ->
                continuation.resume(null)
            }
    }

/**
 * Returns the holder from the helper on success and null on failure.
 */
suspend fun createFolderIfNotExist(
    driveServiceHelper: DriveServiceHelper,
    folderName: String,
    parentFolderId: String?
): GoogleDriveFileHolder? = suspendCancellableCoroutine { continuation ->
    driveServiceHelper.createFolderIfNotExist(folderName, parentFolderId)
        .addOnSuccessListener { result -> continuation.resume(result) }
        .addOnFailureListener { _ ->
            continuation.resume(null)
        }
}

/**
 * A null result means the search failed, not that no folder was found.
 */
suspend fun searchAliveFolder(driveServiceHelper: DriveServiceHelper, folderName: String): List<GoogleDriveFileHolder>? =
    suspendCancellableCoroutine { continuation ->
        driveServiceHelper.searchAliveFolder(folderName)
            .addOnSuccessListener { result -> continuation.resume(result) }
            .addOnFailureListener { _ ->
                continuation.resume(null)
            }
    }

suspend fun deleteFolderFile(driveServiceHelper: DriveServiceHelper, fileId: String?): Boolean =
    suspendCancellableCoroutine { continuation ->
        driveServiceHelper.deleteFolderFile(fileId)
            .addOnSuccessListener {
                // Returns true only when the delete task reports success.
                continuation.resume(true)
            }
            .addOnFailureListener { _ ->
                continuation.resume(false)
            }
    }
