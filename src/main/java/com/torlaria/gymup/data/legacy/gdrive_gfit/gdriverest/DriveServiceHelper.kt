package com.torlaria.gymup.data.legacy.gdrive_gfit.gdriverest

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.api.services.drive.Drive
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder
import java.io.File
import com.torlaria.gymup.feature.backup.cloud.data.DriveServiceHelper as CloudDriveServiceHelper

/**
 * Google Drive calls of the backups and the photo sync of this generation, done by the current
 * cloud backup's Drive helper; each call gives a task with its result.
 */
class DriveServiceHelper(driveService: Drive) {
    private val mHelper = CloudDriveServiceHelper(driveService)

    interface SearchFolderListener {
        fun OnSuccess(folder: GoogleDriveFileHolder)
        fun OnError(errorMessage: String?)
    }

    fun uploadFile(localFile: File, mimeType: String, folderId: String?, destName: String): Task<GoogleDriveFileHolder> =
        mHelper.uploadFile(localFile, mimeType, folderId, destName)

    fun downloadFile(fileSaveLocation: File, fileId: String?): Task<Unit> =
        mHelper.downloadFile(fileSaveLocation, fileId)

    fun queryNotRemovedFiles(folderId: String?): Task<List<GoogleDriveFileHolder>> =
        mHelper.queryNotRemovedFiles(folderId)

    /**
     * The folder of this name in the parent (root when null); made when there is none.
     */
    fun createFolder(folderName: String, parentFolderId: String?): Task<GoogleDriveFileHolder> =
        mHelper.createFolderIfNotExist(folderName, parentFolderId)

    fun searchAliveFolder(folderName: String): Task<List<GoogleDriveFileHolder>> =
        mHelper.searchAliveFolder(folderName)

    fun deleteFolderFile(fileId: String?): Task<Unit> = mHelper.deleteFolderFile(fileId)

    /**
     * Finds (or makes) the folder and in it the subfolder, and gives the subfolder.
     */
    fun searchOrCreate2Folders(folderName: String, subfolderName: String, listener: SearchFolderListener) {
        mHelper.createFolderIfNotExist(folderName, null)
            .addOnSuccessListener { folder ->
                mHelper.createFolderIfNotExist(subfolderName, folder.id)
                    .addOnSuccessListener { subfolder -> listener.OnSuccess(subfolder) }
                    .addOnFailureListener { e -> listener.OnError(e.message) }
            }
            .addOnFailureListener { e -> listener.OnError(e.message) }
    }

    companion object {
        const val EXPORT_TYPE_SQLITE = "application/x-sqlite3"
        const val EXPORT_TYPE_IMAGE_JPEG = "image/jpeg"

        @JvmStatic
        fun getGoogleDriveService(context: Context, account: GoogleSignInAccount, appName: String): Drive =
            CloudDriveServiceHelper.getGoogleDriveService(context, account, appName)
    }
}
