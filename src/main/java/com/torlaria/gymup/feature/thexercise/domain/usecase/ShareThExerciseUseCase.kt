/*
 * Shares an exercise the user added, returning the repository's share result, or null when the
 * exercise is not user-added or an image upload fails. It first gives the exercise a guid and
 * saves it. It then turns its photos into local files and asks the repository which file names the
 * server lacks. It uploads only those, shrinking large JPEGs first, and finally shares the
 * exercise with every local image name.
 */
package com.torlaria.gymup.feature.thexercise.domain.usecase

import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.appcore.utils.getFileExtension
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import java.io.File
import java.util.UUID

class ShareThExerciseUseCase(
    private val thExerciseRepo: ThExerciseRepo,
    private val storageManager: StorageManager
) {

    /**
     * Call this function if you want to share user exercise
     */
    suspend fun execute(thExercise: ThExercise): String? {
        // Exercises not added by the user yield null before anything is saved or uploaded.
        if (!thExercise.isAddedByUser) return null

        // create uid if not exists
        if (thExercise.guid == null) {
            thExercise.guid = UUID.randomUUID().toString()
            // The new guid is saved before any upload, so a later call reuses it even if this
            // share fails.
            thExerciseRepo.saveThExercise(thExercise)
        }

        val imageFiles = thExercise.photos.mapNotNull { photo -> // find local images
            photo.findPhotoOrThumbPath()?.let { File(it) }
        }

        val imageNames = imageFiles.map { imageFile ->
            imageFile.name
        }

        // find server images which doesn't exist on a server yet
        val imageNamesToUpload = thExerciseRepo.getNotExistImages(imageNames)

        // and upload
        imageNamesToUpload?.forEach { name ->
            imageFiles.firstOrNull { it.name == name }?.let {
                var photoToUpload = it
                if (isNeedToMinimizeImage(it)) {
                    // Every resized image is written to the same path, overwriting the last one;
                    // this holds because each upload is awaited before the next resize.
                    val resizedImagePath = storageManager.resizedImageForUploadPath
                    MediaHelper.saveResizedImage(it.path, 1024, resizedImagePath)
                    photoToUpload = File(resizedImagePath)
                }
                // The original file name is sent even when the resized copy is uploaded, so server
                // names match imageNames.
                val result = thExerciseRepo.uploadThExerciseImage(photoToUpload, it.name)
                // The first failed upload aborts the whole share, skipping the remaining uploads
                // and shareThExercise.
                if (!result) return null
            }
        }

        // share exercise only after successful images upload
        return thExerciseRepo.shareThExercise(thExercise, imageNames)
    }

    /**
     * True only when the extension equals ".jpg" and the larger side exceeds 1024; for example, a
     * 3000 by 2000 JPEG is resized, while a PNG of any size is not.
     */
    private fun isNeedToMinimizeImage(srcFile: File) : Boolean {
        if (srcFile.name.getFileExtension() == ".jpg") {
            val maxSide = MediaHelper.getMaxSideOfImage(srcFile.path)
            if (maxSide > 1024) return true
        }
        return false
    }
}
