/*
 * Keeps the local photos directory and a "photos" folder inside "gymup_backups" on Google Drive in
 * step, and reports each stage through syncState. syncPhotos checks the Drive permission and the
 * signed-in account first, then starts one IO coroutine. That coroutine makes sure both folders
 * exist, lists the files on each side, uses findPhotosForSync to work out what is missing by file
 * name, and hands the result to uploadAndDownloadPhotos. The state goes from Prepare through
 * ProgressChange updates to Success or Error. cancelOperation stops the job and puts the state
 * back to null.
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
import com.torlaria.gymup.feature.backup.cloud.domain.SyncPhotoRepo
import com.torlaria.gymup.feature.backup.cloud.domain.SyncState
import com.torlaria.gymup.feature.profile.domain.ProfileRepo
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * This is a data layer class, used for managing synchronization of photos with Google Drive
 */
class SyncPhotoRepoImpl(
    private val context: Context,
    private val profileRepo: ProfileRepo,
    private val storageManager: StorageManager
) : SyncPhotoRepo {

    /**
     * Holds the running coroutine, so repeated calls can be ignored while it is active and
     * cancelOperation has something to cancel.
     */
    private var syncJob: Job? = null

    /**
     * Null means no sync is being reported; cancelOperation sets it back to null.
     */
    private val _syncState = MutableStateFlow<SyncState?>(null)
    override val syncState: StateFlow<SyncState?> = _syncState.asStateFlow()

    /**
     * Builds a new helper from the current Google account on every call and returns null when no
     * account is signed in, which syncPhotos turns into Error.
     */
    private fun getDriveServiceHelper(): DriveServiceHelper? {
        profileRepo.googleAccountFlow.value?.let {
            return DriveServiceHelper(
                DriveServiceHelper.getGoogleDriveService(
                    context,
                    it,
                    "GymUp"
                )
            )
        }
        return null
    }

    override fun syncPhotos(needUpload: Boolean, needDownload: Boolean) {
        // A call made while a job is still active is dropped without touching the state; a
        // finished or cancelled job does not block a new sync.
        if (syncJob != null && syncJob!!.isActive) return

        // A null permission value counts as not granted, so the state becomes NeedPermission.
        if (profileRepo.drivePermissionFlow.value != true) {
            _syncState.value = SyncState.NeedPermission
            return
        }
        val driveServiceHelper = getDriveServiceHelper()
        if (driveServiceHelper == null) {
            _syncState.value = SyncState.Error
            return
        }
        _syncState.value = SyncState.Prepare

        // A fresh scope on the IO dispatcher is created for each call and is not bound to any
        // lifecycle, so only cancelOperation can stop it.
        syncJob = CoroutineScope(Dispatchers.IO).launch {
            // check if gymup_backups folder exists on Drive (or try to create it)
            val driveBackupFolder = createFolderIfNotExist(
                driveServiceHelper, "gymup_backups", null
            )
            // Each failed step logs, sets Error and ends the coroutine before anything is
            // transferred.
            if (driveBackupFolder == null) {
                Timber.e("Can't create gymup_backups folder")
                _syncState.value = SyncState.Error
                return@launch
            }
            // check if Photos folder exists on Drive (or try to create it)
            val drivePhotosFolder = createFolderIfNotExist(
                driveServiceHelper, "photos", driveBackupFolder.id
            )
            if (drivePhotosFolder == null) {
                Timber.e("Can't create Photos folder")
                _syncState.value = SyncState.Error
                return@launch
            }
            val photosOnDrive = queryNotRemovedFiles(driveServiceHelper, drivePhotosFolder.id)
            if (photosOnDrive == null) {
                Timber.e("Can't query cloud backups")
                _syncState.value = SyncState.Error
                return@launch
            }
            // listFiles returns null when the directory is missing or unreadable; an empty
            // directory gives an empty array and the sync goes on.
            val localPhotos = File(storageManager.photosDir).listFiles()
            if (localPhotos == null) {
                Timber.e("Can't get local backups")
                _syncState.value = SyncState.Error
                return@launch
            }
            // sync photos
            val (photosForUploading, photosForDownloading) = findPhotosForSync(
                needUpload, needDownload, localPhotos.toList(), photosOnDrive
            )
            val uploadAndDownloadOk = uploadAndDownloadPhotos(
                driveServiceHelper, drivePhotosFolder, photosForUploading, photosForDownloading
            )
            if (!uploadAndDownloadOk) {
                Timber.e("Can't upload and download photos")
                _syncState.value = SyncState.Error
                return@launch
            }
            // The counts are the planned transfers, and all of them have succeeded by this point.
            _syncState.value = SyncState.Success(photosForUploading.size, photosForDownloading.size)
        }
    }

    override fun cancelOperation() {
        syncJob?.cancel()
        _syncState.value = null
    }

    /**
     * Compares photos on Google Drive with local photos and return photos for uploading and
     * photos for downloading.
     */
    private fun findPhotosForSync(
        needUpload: Boolean,
        needDownload: Boolean,
        localPhotos: List<File>,
        drivePhotos: List<GoogleDriveFileHolder>
    ): Pair<List<File>, List<GoogleDriveFileHolder>> {

        // init typical hashmap with photos on drive
        val drivePhotosTypical = HashMap<String, GoogleDriveFileHolder>()
        // Only names ending exactly in ".jpg" or ".gif" are considered, and names are assumed
        // non-null; if two Drive files share a name, the later one in the list wins.
        for (drivePhoto in drivePhotos) {
            if (drivePhoto.name!!.endsWith(".jpg") || drivePhoto.name!!.endsWith(".gif")) {
                drivePhotosTypical[drivePhoto.name!!] = drivePhoto
            }
        }
        // init typical hashmap with local photos
        val localPhotosTypical = HashMap<String, File>()
        for (lp in localPhotos) {
            // Subdirectories are skipped, so only files directly inside photosDir take part.
            if (lp.isDirectory) continue

            if (lp.name.endsWith(".jpg") || lp.name.endsWith(".gif")) {
                localPhotosTypical[lp.name] = lp
            }
        }
        val photosForUploading = ArrayList<File>()
        // Matching is by name only. For example, with local a.jpg and b.jpg and Drive b.jpg and
        // c.gif, a.jpg is uploaded, c.gif is downloaded, and b.jpg is left alone even if its
        // contents differ.
        if (needUpload) {
            for (lp in localPhotosTypical.values) {
                if (!drivePhotosTypical.containsKey(lp.name)) {
                    photosForUploading.add(lp)
                }
            }
        }
        val photosForDownloading = ArrayList<GoogleDriveFileHolder>()
        if (needDownload) {
            for (drivePhoto in drivePhotosTypical.values) {
                if (!localPhotosTypical.containsKey(drivePhoto.name)) {
                    photosForDownloading.add(drivePhoto)
                }
            }
        }
        return Pair(photosForUploading, photosForDownloading)
    }

    /**
     * @param driveFolder GoogleDriveFileHolder where to store photos on cloud.
     * @return true if no errors
     */
    private suspend fun uploadAndDownloadPhotos(
        driveServiceHelper: DriveServiceHelper,
        driveFolder: GoogleDriveFileHolder,
        photosForUploading: List<File>,
        photosForDownloading: List<GoogleDriveFileHolder>
    ): Boolean {
        // current counts finished transfers, and total covers both lists together.
        var current = 0
        val total = photosForUploading.size + photosForDownloading.size
        var latestPhoto: Bitmap? = null
        for (photo in photosForUploading) {
            // Builds a preview bitmap requested at 512 by 512 and rotated by its EXIF data, then
            // emits it before the upload so the UI shows the photo being sent.
            latestPhoto = MediaHelper.decodeSampledBitmapFromSD(photo.path, 512, 512)
            if (latestPhoto != null) {
                latestPhoto = MediaHelper.rotateImageByExif(latestPhoto, photo.path)
            }
            _syncState.value = SyncState.ProgressChange(current, total, latestPhoto)
            // The file keeps its local name on Drive, so the next comparison will match it and not
            // upload it again.
            val uploadOk = uploadFile(
                driveServiceHelper,
                photo,
                DriveServiceHelper.EXPORT_TYPE_IMAGE_JPEG,
                driveFolder.id,
                photo.name
            )
            // The loop stops at the first failure; transfers already done stay done and the rest
            // are not attempted.
            if (!uploadOk) return false
            current++
        }
        for (driveFile in photosForDownloading) {
            // For downloads the preview still shows the previous photo, because the new file does
            // not exist until downloadFile finishes.
            _syncState.value = SyncState.ProgressChange(current, total, latestPhoto)
            // Downloaded files are saved under their Drive name in photosDir, which makes them
            // match by name on the next sync.
            val photo = File(storageManager.photosDir + "/" + driveFile.name)
            val downloadOk = downloadFile(driveServiceHelper, photo, driveFile.id)
            if (!downloadOk) return false

            latestPhoto = MediaHelper.decodeSampledBitmapFromSD(photo.path, 512, 512)
            if (latestPhoto != null) {
                latestPhoto = MediaHelper.rotateImageByExif(latestPhoto, photo.path)
            }
            current++
        }
        // This last emission makes current equal total, for example 3 of 3, so progress reaches
        // full before Success is set.
        _syncState.value = SyncState.ProgressChange(current, total, latestPhoto)
        return true
    }
}
