/*
 * Shares an exercise the user added. It first gives the exercise a guid and saves it if the guid
 * is missing. It then uploads only the images the repo reports as missing, shrinking large JPEGs
 * first, and finally asks the repo to share the exercise and returns that result.
 */
package com.torlaria.gymup.th_exercise.domain.usecase

import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.common.utils.getFileExtension
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import java.io.File
import java.util.UUID

class ShareThExerciseUseCase(
    private val thExerciseRepo: ThExerciseRepo,
) {

    /**
     * Returns null for exercises not added by the user, or as soon as any upload fails.
     */
    suspend fun execute(thExercise: ThExercise): String? {
        if (!thExercise.isAddedByUser) {
            return null
        }

        if (thExercise.guid == null) {
            thExercise.guid = UUID.randomUUID().toString()
            thExerciseRepo.saveThExercise(thExercise)
        }

        val imageFiles = thExercise.photos.mapNotNull { photoEntity ->
            photoEntity.findPhotoOrThumbPath()?.let(::File)
        }

        // If the repo returns null, all uploads are skipped and the exercise goes straight to
        // sharing.
        val imagesToUpload = thExerciseRepo.getNotExistImages(imageFiles.map(File::getName))
        imagesToUpload?.forEach { imageName ->
            val fileToUpload = imageFiles
                .firstOrNull { imageFile -> imageFile.name == imageName }
                ?.let { imageFile ->
                    if (isNeedToMinimizeImage(imageFile)) {
                        // Every resized image is written to the same path, so each upload must
                        // finish before the next resize overwrites it.
                        val resizedFile = StorageHelper.RESIZED_IMAGE_FOR_UPLOAD_PATH
                        MediaHelper.saveResizedImage(
                            imageFile.path,
                            1024,
                            resizedFile
                        )
                        File(resizedFile)
                    } else {
                        imageFile
                    }
                } ?: return@forEach

            // Uploaded under the original file name, even when a resized copy is sent
            val isUploaded =
                thExerciseRepo.uploadThExerciseImage(fileToUpload, imageName)
            if (!isUploaded) {
                return null
            }
        }

        // All image names are passed, including the ones not uploaded in this call.
        return thExerciseRepo.shareThExercise(thExercise, imageFiles.map(File::getName))
    }

    /**
     * True only for a '.jpg' extension with a longest side above 1024, for example a 3000x2000
     * image, which is then scaled to fit 1024.
     */
    private fun isNeedToMinimizeImage(srcFile: File): Boolean {
        return (getFileExtension(srcFile.name) == ".jpg"
                && MediaHelper.getMaxSideOfImage(srcFile.path) > 1024)
    }
}
