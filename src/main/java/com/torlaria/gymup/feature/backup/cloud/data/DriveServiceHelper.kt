/*
 * Wraps a Drive client so each backup or photo-sync operation returns a Task instead of blocking
 * the caller. Every public call is submitted to one single-thread executor, so calls run one at a
 * time in the order made, and an exception thrown inside fails the returned Task. Listing goes
 * through queryFiles, which follows page tokens to the end, and each Drive file becomes a
 * GoogleDriveFileHolder through toHolder, using the same field list the requests ask for.
 */
package com.torlaria.gymup.feature.backup.cloud.data

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder
import org.koin.java.KoinJavaComponent
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors
import com.google.api.services.drive.model.File as DriveFile

/**
 * Runs the Drive calls of the cloud backup and the photo sync one after another on a background
 * thread; each call gives a task with its result.
 */
class DriveServiceHelper(private val driveService: Drive) {
    /**
     * With one thread, a folder requested by createFolderIfNotExist exists before any upload
     * queued after it starts.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun uploadFile(localFile: File, mimeType: String, folderId: String?, destName: String): Task<GoogleDriveFileHolder> =
        Tasks.call(executor) {
            // A null folderId gives an empty parents list, so Drive puts the file in the root
            // folder.
            val metadata = DriveFile().setName(destName).setParents(listOfNotNull(folderId))
            driveService.files().create(metadata, FileContent(mimeType, localFile))
                .setFields(FILE_FIELDS).execute().toHolder()
        }

    fun downloadFile(fileSaveLocation: File, fileId: String?): Task<Unit> = Tasks.call(executor) {
        // The output file is created or truncated before the request runs, and use closes it even
        // when the download throws.
        FileOutputStream(fileSaveLocation).use { driveService.files().get(fileId).executeMediaAndDownloadTo(it) }
    }

    fun queryNotRemovedFiles(folderId: String?): Task<List<GoogleDriveFileHolder>> = Tasks.call(executor) {
        queryFiles("'$folderId' in parents and trashed = false")
    }

    fun createFolderIfNotExist(folderName: String, parentFolderId: String?): Task<GoogleDriveFileHolder> =
        Tasks.call(executor) {
            // Without a parent the folder is looked up and created under root; when several match,
            // the newest is returned because queryFiles sorts by createdTime descending.
            val parentId = parentFolderId ?: "root"
            queryFiles("mimeType = '$TYPE_FOLDER' and name = '$folderName' and '$parentId' in parents and trashed = false")
                .firstOrNull()
                ?: driveService.files().create(
                    DriveFile().setName(folderName).setMimeType(TYPE_FOLDER).setParents(listOf(parentId))
                ).setFields(FILE_FIELDS).execute().toHolder()
        }

    fun searchAliveFolder(folderName: String): Task<List<GoogleDriveFileHolder>> = Tasks.call(executor) {
        queryFiles("mimeType = '$TYPE_FOLDER' and name = '$folderName' and trashed = false")
    }

    fun deleteFolderFile(fileId: String?): Task<Unit> = Tasks.call(executor) {
        driveService.files().delete(fileId).execute()
        Unit
    }

    private fun queryFiles(query: String): List<GoogleDriveFileHolder> {
        val holders = ArrayList<GoogleDriveFileHolder>()
        var pageToken: String? = null
        do {
            // Each page asks only for the needed fields and nextPageToken; a null token ends the
            // loop, so a query with no matches makes exactly one request.
            val result = driveService.files().list().setQ(query).setSpaces("drive").setOrderBy("createdTime desc")
                .setFields("nextPageToken, files($FILE_FIELDS)").setPageToken(pageToken).execute()
            // files may be null on an empty page, which the safe call skips.
            result.files?.mapTo(holders) { it.toHolder() }
            pageToken = result.nextPageToken
        } while (pageToken != null)
        return holders
    }

    /**
     * Drive sends no size for folders, so their size reads as 0.
     */
    private fun DriveFile.toHolder() = GoogleDriveFileHolder(
        id = id,
        name = name,
        modifiedTime = modifiedTime,
        size = getSize() ?: 0,
        createdTime = createdTime,
        starred = starred,
        mimeType = mimeType
    )

    companion object {
        const val EXPORT_TYPE_SQLITE = "application/x-sqlite3"
        const val EXPORT_TYPE_IMAGE_JPEG = "image/jpeg"
        private const val TYPE_FOLDER = "application/vnd.google-apps.folder"
        private const val FILE_FIELDS = "id, name, modifiedTime, size, createdTime, starred, mimeType"

        /**
         * Drive client for the signed-in account; requests go to the client's root URL, or to the
         * configured host when it carries a port (a local replacement, plain http).
         */
        @Suppress("UNUSED_PARAMETER")
        fun getGoogleDriveService(context: Context, account: GoogleSignInAccount, appName: String): Drive =
            Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setApplicationName(appName)
                .apply {
                    // The host is read from the config each time a client is built, so a config
                    // change applies only to clients built afterwards.
                    val host = KoinJavaComponent.get<ConfigProvider>(ConfigProvider::class.java).config.host
                    if (':' in host) setRootUrl("http://$host/")
                }
                .build()
    }
}
