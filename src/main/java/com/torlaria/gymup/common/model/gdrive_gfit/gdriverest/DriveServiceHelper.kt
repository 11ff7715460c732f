package com.torlaria.gymup.common.model.gdrive_gfit.gdriverest

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.api.services.drive.Drive
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder
import java.io.File
import com.torlaria.gymup.feature.backup.cloud.data.DriveServiceHelper as CurrentDriveServiceHelper

/**
 * The Drive calls of the mid generation's backup and photo sync (GoogleApiManager, BackupDbManager,
 * SyncPhotoManager), with the members those callers use. The calls the current DriveServiceHelper has
 * are passed on to it; createFolder is its createFolderIfNotExist, and searchOrCreate2Folders finds or
 * creates a folder and a folder inside it.
 */
class DriveServiceHelper(driveService: Drive) {
    private val helper = CurrentDriveServiceHelper(driveService)

    interface SearchFolderListener {
        fun OnSuccess(folder: GoogleDriveFileHolder)
        fun OnError(errorMessage: String?)
    }

    fun uploadFile(localFile: File, mimeType: String, folderId: String?, destName: String): Task<GoogleDriveFileHolder> =
        helper.uploadFile(localFile, mimeType, folderId, destName)

    fun downloadFile(fileSaveLocation: File, fileId: String?): Task<Unit> =
        helper.downloadFile(fileSaveLocation, fileId)

    fun queryNotRemovedFiles(folderId: String?): Task<List<GoogleDriveFileHolder>> =
        helper.queryNotRemovedFiles(folderId)

    fun searchAliveFolder(folderName: String): Task<List<GoogleDriveFileHolder>> =
        helper.searchAliveFolder(folderName)

    fun deleteFolderFile(fileId: String?): Task<Unit> = helper.deleteFolderFile(fileId)

    /** A null parent puts the folder at the top of the Drive. */
    fun createFolder(folderName: String, parentFolderId: String?): Task<GoogleDriveFileHolder> =
        helper.createFolderIfNotExist(folderName, parentFolderId)

    /** Hands the listener the folder subFolderName inside rootFolderName, both made where missing. */
    fun searchOrCreate2Folders(rootFolderName: String, subFolderName: String, listener: SearchFolderListener) {
        helper.createFolderIfNotExist(rootFolderName, null)
            .addOnSuccessListener { root ->
                helper.createFolderIfNotExist(subFolderName, root.id)
                    .addOnSuccessListener { listener.OnSuccess(it) }
                    .addOnFailureListener { listener.OnError(it.message) }
            }
            .addOnFailureListener { listener.OnError(it.message) }
    }

    companion object {
        const val EXPORT_TYPE_SQLITE = CurrentDriveServiceHelper.EXPORT_TYPE_SQLITE
        const val EXPORT_TYPE_IMAGE_JPEG = CurrentDriveServiceHelper.EXPORT_TYPE_IMAGE_JPEG

        @JvmStatic
        fun getGoogleDriveService(context: Context, account: GoogleSignInAccount, appName: String): Drive =
            CurrentDriveServiceHelper.getGoogleDriveService(context, account, appName)
    }
}
