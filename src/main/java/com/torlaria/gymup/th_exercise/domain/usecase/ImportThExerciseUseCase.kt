/*
 * Imports a shared exercise by guid. It checks full access, downloads the exercise data and
 * rejects it if a local exercise already has that guid or name. It then fetches each image into
 * the photos directory and adds a new exercise built from the data. Photos are linked to saved
 * files by name, so the file names and the photo names must agree apart from the extension.
 */
package com.torlaria.gymup.th_exercise.domain.usecase

import android.net.Uri
import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.network.data.GymupApi
import com.torlaria.gymup.network.data.entity.SharedThExercise
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_exercise.domain.ThExPhoto
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.usecase.ImportThExerciseResult.Error
import com.torlaria.gymup.th_exercise.domain.usecase.ImportThExerciseResult.ExistGuidError
import com.torlaria.gymup.th_exercise.domain.usecase.ImportThExerciseResult.ExistNameError
import com.torlaria.gymup.th_exercise.domain.usecase.ImportThExerciseResult.NeedPro
import com.torlaria.gymup.th_exercise.domain.usecase.ImportThExerciseResult.Success
import java.io.File

class ImportThExerciseUseCase(
    private val thExerciseRepo: ThExerciseRepo,
    private val gymupApi: GymupApi,
    private val billingAggregatorRepo: BillingAggregatorRepo,
) {

    /**
     * Checks run in this order, so without full access nothing is downloaded, and a failed
     * download returns Error before any duplicate lookup.
     */
    suspend fun execute(guid: String): ImportThExerciseResult {
        if (!billingAggregatorRepo.isFullAccess){
            return NeedPro
        }
        val sharedThEx = thExerciseRepo.downloadThExercise(guid) ?: return Error

        thExerciseRepo.getThExerciseByGuid(guid)?.let { existingThEx ->
            return ExistGuidError(existingThEx)
        }

        // The name comes from the downloaded data, so an exercise with a new guid but an existing
        // name is still rejected.
        thExerciseRepo.getThExerciseByName(sharedThEx.name)?.let { existingThEx ->
            return ExistNameError(existingThEx)
        }

        val pathPhotos = StorageHelper.PHOTOS_DIR
        val pathPhotosFile = File(pathPhotos)
        if (!pathPhotosFile.exists()) {
            pathPhotosFile.mkdirs()
        }
        // A failed or skipped image download does not stop the import, and toThExercise still
        // creates a photo entry from that URL.
        sharedThEx.images.forEach { imageUrl ->
            downloadAndSaveImageIfNecessary(pathPhotosFile, imageUrl)
        }

        val newThEx = toThExercise(sharedThEx)
        thExerciseRepo.add(newThEx)
        return Success(newThEx.id)
    }

    /**
     * Saves the image under its URL's last path segment, so a URL ending in /abc.jpg becomes
     * abc.jpg. If a file of that name already exists, it is kept and nothing is downloaded.
     */
    private suspend fun downloadAndSaveImageIfNecessary(savePath: File, imageUrl: String) {
        Uri.parse(imageUrl)?.lastPathSegment?.let { imageFilename ->
            val imageFile = resolveInsideDir(savePath, imageFilename) ?: return
            if (imageFile.exists()) {
                return
            }
            val imageStream = runCatching { gymupApi.downloadImage(imageUrl) }.getOrNull() ?: return
            MediaHelper.saveImage(imageStream, imageFile)
        }
    }

    private fun resolveInsideDir(baseDir: File, fileName: String): File? {
        val base = baseDir.canonicalFile
        val target = File(base, fileName).canonicalFile
        // Accepts only a target strictly below the base after canonical resolution. For example, a
        // segment of '..' resolves to the base's parent and yields null.
        return if (target.path.startsWith(base.path + File.separator)) target else null
    }

    private fun toThExercise(sharedThEx: SharedThExercise): ThExercise {
        // Photo names drop the extension, so a URL ending in /abc.jpg gives the photo abc, which
        // matches the abc.jpg file saved above.
        val photos = sharedThEx.images
            .mapNotNull { imageUrl ->
                Uri.parse(imageUrl).lastPathSegment?.substringBeforeLast(".")
            }
            .map(::ThExPhoto)
            .toMutableList()

        return thExerciseRepo.createEmptyExercise().also { newThEx ->
            newThEx.customName = sharedThEx.name
            newThEx.mainMuscleWorked = sharedThEx.mainMuscleWorked
            newThEx.otherMuscles = sharedThEx.otherMuscles
            newThEx.mechanicsType = sharedThEx.mechanicsType
            newThEx.type = sharedThEx.type
            newThEx.equipment = sharedThEx.equipment
            newThEx.force = sharedThEx.force
            newThEx.level = sharedThEx.level
            newThEx.guide = sharedThEx.guide
            newThEx.comment = sharedThEx.comment
            newThEx.photos = photos
        }
    }
}
