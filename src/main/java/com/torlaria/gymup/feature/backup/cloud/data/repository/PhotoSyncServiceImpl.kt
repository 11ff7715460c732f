/*
 * Synchronizes photo files between local storage and a Google Drive folder in a background
 * coroutine, reporting each stage through syncState. syncPhotos checks the Drive permission and
 * the signed-in account. It then works on the IO dispatcher: it makes sure the
 * gymup_backups/photos folder chain exists, lists the photos on both sides, lets findPhotosForSync
 * pick the files missing on the other side by name, and hands them to uploadAndDownloadPhotos,
 * which emits progress for each file. Any failing step sets Error and ends the run. A new call is
 * ignored while the previous job is active, and cancelOperation cancels the job and clears the
 * state to null.
 */
package com.torlaria.gymup.feature.backup.cloud.data.repository

import android.content.Context
import android.graphics.Bitmap

import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.feature.backup.cloud.data.DriveServiceHelper
import com.torlaria.gymup.feature.backup.cloud.data.createFolderIfNotExist
import com.torlaria.gymup.feature.backup.cloud.data.downloadFile
import com.torlaria.gymup.feature.backup.cloud.data.queryNotRemovedFiles
import com.torlaria.gymup.feature.backup.cloud.data.uploadFile
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder
import com.torlaria.gymup.feature.backup.cloud.domain.PhotoSyncService
import com.torlaria.gymup.feature.backup.cloud.domain.SyncState
import com.torlaria.gymup.feature.profile.domain.ProfileManager

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import timber.log.Timber

class PhotoSyncServiceImpl(private val context: Context, private val profileManager: ProfileManager, private val storageManager: StorageManager) : PhotoSyncService {
    /**
     * Null means idle or reset; cancelOperation returns it to null.
     */
    private val _syncState = MutableStateFlow<SyncState?>(null)
    override val syncState: StateFlow<SyncState?> = _syncState.asStateFlow()

    /**
     * Keeps the running sync so repeated calls can be skipped and cancelOperation can cancel it.
     */
    private var syncJob: Job? = null

    /**
     * Returns null when no Google account is signed in; otherwise it builds a new Drive client for
     * that account on every call.
     */
    private fun getDriveServiceHelper(): DriveServiceHelper? {
        val googleAccount = profileManager.googleAccountFlow.value ?: return null
        val googleDriveService = DriveServiceHelper.getGoogleDriveService(context, googleAccount, "GymUp")
        return DriveServiceHelper(googleDriveService)
    }

    /*** app logic **********************************************************************************/

    override fun syncPhotos(upload: Boolean, download: Boolean) {
        // Returns without changing the state while a run is active, so two runs don't overlap.
        if (syncJob?.isActive == true) return

        // Only an explicit false asks for permission; a null value falls through to the account
        // check.
        if (profileManager.drivePermissionFlow.value == false) {
            _syncState.value = SyncState.NeedPermission
            return
        }

        val driveServiceHelper = getDriveServiceHelper()
        if (driveServiceHelper == null) {
            _syncState.value = SyncState.Error
            return
        }

        // Prepare is set before launching, so observers see it before any Drive call starts.
        _syncState.value = SyncState.Prepare
        // This scope is created per call and isn't tied to any lifecycle; syncJob is the only
        // handle for cancelling it.
        syncJob = CoroutineScope(Dispatchers.IO).launch {
            // The root folder comes first because its id is the parent of the photos folder.
            val rootFolder = createFolderIfNotExist(driveServiceHelper, "gymup_backups", null)
            if (rootFolder == null) {
                Timber.e("Can't create gymup_backups folder")
                _syncState.value = SyncState.Error
                return@launch
            }
            val driveFolder = createFolderIfNotExist(driveServiceHelper, "photos", rootFolder.id)
            if (driveFolder == null) {
                Timber.e("Can't create Photos folder")
                _syncState.value = SyncState.Error
                return@launch
            }

            val photosFromCloud = queryNotRemovedFiles(driveServiceHelper, driveFolder.id)
            if (photosFromCloud == null) {
                Timber.e("Can't query cloud backups")
                _syncState.value = SyncState.Error
                return@launch
            }

            // listFiles gives null when the directory is missing or unreadable, which counts as an
            // error; an empty directory gives an empty list and the run continues.
            val photosFromStorage = File(storageManager.photosDir).listFiles()?.toList()
            if (photosFromStorage == null) {
                Timber.e("Can't get local backups")
                _syncState.value = SyncState.Error
                return@launch
            }

            // Example: local a.jpg, b.jpg and cloud b.jpg, c.gif with both flags true give upload
            // [a.jpg] and download [c.gif].
            val (photosForUpload, photosForDownload) = findPhotosForSync(upload, download, photosFromStorage, photosFromCloud)

            // actions with determined fileList
            val isSuccess = uploadAndDownloadPhotos(driveServiceHelper, driveFolder, photosForUpload, photosForDownload)
            if (!isSuccess) {
                Timber.e("Can't upload and download photos")
                _syncState.value = SyncState.Error
                return@launch
            }

            // The counts are the planned list sizes; reaching this line means every transfer
            // succeeded.
            _syncState.value = SyncState.Success(
                exportAmount = photosForUpload.size,
                importAmount = photosForDownload.size,
            )
        }
    }

    override fun cancelOperation() {
        // With no run started, syncJob is null and only the state is cleared.
        syncJob?.cancel()
        _syncState.value = null
    }

    /*** helper ************************************************************************************/

    /**
     * @return pair of lists of files: fileListForUpload, fileListForDownload
     */
    private fun findPhotosForSync(
        upload: Boolean,
        download: Boolean,
        localPhotos: List<File>,
        drivePhotos: List<GoogleDriveFileHolder>,
    ): Pair<List<File>, List<GoogleDriveFileHolder>> {
        val drivePhotosMap = HashMap<String?, GoogleDriveFileHolder>()
        for (holder in drivePhotos) {
            val fileName = holder.name!!
            // Only names ending exactly in .jpg or .gif take part; the match is case-sensitive,
            // and with duplicate Drive names the last holder wins.
            if (fileName.endsWith(".jpg") || fileName.endsWith(".gif")) {
                drivePhotosMap[fileName] = holder
            }
        }

        val localPhotosMap = HashMap<String, File>()
        for (f in localPhotos) {
            // Directories in the photos folder are skipped even if their names end in .jpg.
            if (f.isDirectory) continue
            val fileName = f.name
            if (fileName.endsWith(".jpg") || fileName.endsWith(".gif")) {
                localPhotosMap[f.name] = f
            }
        }

        // photos to upload
        val photosForUpload = ArrayList<File>()
        // Matching is by name only, so a file whose name exists on both sides is never
        // transferred, even if its contents differ.
        if (upload) {
            for (localPhoto in localPhotosMap.values) {
                if (!drivePhotosMap.containsKey(localPhoto.name)) {
                    photosForUpload.add(localPhoto)
                }
            }
        }

        // photos to download
        val photosForDownload = ArrayList<GoogleDriveFileHolder>()
        if (download) {
            for (drivePhoto in drivePhotosMap.values) {
                if (!localPhotosMap.containsKey(drivePhoto.name)) {
                    photosForDownload.add(drivePhoto)
                }
            }
        }
        return Pair(photosForUpload, photosForDownload)
    }

    /**
     * @return success of operation
     */
    private suspend fun uploadAndDownloadPhotos(
        driveServiceHelper: DriveServiceHelper,
        driveFolder: GoogleDriveFileHolder,
        photosForUploading: List<File>,
        photosForDownloading: List<GoogleDriveFileHolder>,
    ): Boolean {
        val photoTotalCount = photosForUploading.size + photosForDownloading.size
        var currPhotoIndex = 0
        var progressImage: Bitmap? = null

        // upload photos
        for (photo in photosForUploading) {
            // The preview is decoded from the local file before sending, so the progress event
            // shows the photo being uploaded; a failed decode leaves the preview null.
            var photoBitmap = MediaHelper.decodeSampledBitmapFromSD(photo.getPath(), 512, 512)
            if (photoBitmap != null) {
                photoBitmap = MediaHelper.rotateImageByExif(photoBitmap, photo.path)
            }
            progressImage = photoBitmap
            // The index counts finished transfers, so the first event reports 0 of the total.
            _syncState.value = SyncState.ProgressChange(currPhotoIndex,  photoTotalCount, progressImage)
            val isUploaded = uploadFile(
                driveServiceHelper,
                photo,
                DriveServiceHelper.EXPORT_TYPE_IMAGE_JPEG,
                driveFolder.id,
                photo.name
            )
            // The first failure stops the remaining uploads and all downloads; files already sent
            // stay in Drive.
            if (!isUploaded) {
                return false
            }
            currPhotoIndex++
        }

        // download photos
        for (photo in photosForDownloading) {
            // While downloading, the preview is still the previous photo, because the new one
            // isn't local yet.
            _syncState.value = SyncState.ProgressChange(currPhotoIndex, photoTotalCount, progressImage)
            // The local path is photosDir joined with the Drive file name unchanged.
            val file = File("${storageManager.photosDir}/${photo.name}")
            val isDownloaded = downloadFile(driveServiceHelper, file, photo.id)
            if (!isDownloaded) {
                return false
            }
            // The preview is decoded only after the file exists locally, so the next event shows
            // it.
            progressImage = MediaHelper.decodeSampledBitmapFromSD(file.path, 512, 512)
            if (progressImage != null) {
                progressImage = MediaHelper.rotateImageByExif(progressImage, file.path)
            }
            currPhotoIndex++
        }
        // The final event reports the index equal to the total, e.g. 3 of 3; with nothing to sync
        // it reports 0 of 0 with a null image.
        _syncState.value = SyncState.ProgressChange(currPhotoIndex, photoTotalCount, progressImage)
        return true
    }
}
