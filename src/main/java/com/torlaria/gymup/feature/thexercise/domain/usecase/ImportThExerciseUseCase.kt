package com.torlaria.gymup.feature.thexercise.domain.usecase

import com.torlaria.gymup.appcore.network.data.DownloadImageApi
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.thexercise.data.entity.SharedThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExPhoto
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import okhttp3.ResponseBody
import java.io.File

/**
 * Скачать общее тренировочное упражнение с сайта и сохранить в БД.
 * 1. скачать и получить объект общего ТУ
 * 2. проверить на наличие такого же по guid и с таким же именем у нас в БД
 * 3. скачать и сохранить изображения упражнения в фотохранилище
 * 4. создать, заполнить и сохранить в БД объект нового ТУ
 */
class ImportThExerciseUseCase(
    private val thExerciseRepo: ThExerciseRepo,
    private val downloadImageApi: DownloadImageApi,
    private val appStatusProvider: AppStatusProvider,
    private val storageManager: StorageManager,
) {
    suspend fun execute(guid: String): ImportThExerciseResult {
        // This is checked before any network call.
        if (!appStatusProvider.isFullAccess()) {
            return ImportThExerciseResult.NeedPro
        }
        // скачиваем и получаем общее ТУ
        val sharedThEx = thExerciseRepo.downloadThExercise(guid) ?: return ImportThExerciseResult.Error
        // проверка на наличие такого же у нас в БД
        thExerciseRepo.getThExerciseByGuid(guid)?.let {
            return ImportThExerciseResult.ExistGuidError(it)
        }
        // The name is only known from the downloaded object, so this check comes after the
        // download.
        thExerciseRepo.getThExerciseByName(sharedThEx.name)?.let {
            return ImportThExerciseResult.ExistNameError(it)
        }
        // удостоверимся в существовании папки для фото
        val photosDirectory = File(storageManager.photosDir)
        if (photosDirectory.exists() == false) {
            photosDirectory.mkdirs()
        }
        // скачиваем фото
        for (photoPath in sharedThEx.images) {
            downloadAndSaveImageIfNecessary(photosDirectory, photoPath)
        }
        // создаем и сохраняем наш объект ТУ
        val thExercise = toThExercise(sharedThEx)
        thExerciseRepo.add(thExercise)

        return ImportThExerciseResult.Success(thExerciseId = thExercise.id)
    }

    private suspend fun downloadAndSaveImageIfNecessary(photosDirectory: File, imageUrl: String) {
        // imageUrl может иметь вид https://site.example/path/to/file.jpg или https://site.example/path/to/file.png?d=20231231
        val photoFileName = imageUrl.substringAfterLast("/").substringBefore("?").substringBefore("#")
        // A URL ending in "/" gives an empty name, so there is nothing to save.
        if (photoFileName.isEmpty()) return

        val destFile = File(photosDirectory, photoFileName)
        // A file with the same name is reused as is and never overwritten.
        if (destFile.exists()) return

        // A failed download only skips this image; the import goes on.
        val responseBody: ResponseBody? = runCatching {
            downloadImageApi.downloadImage(imageUrl)
        }.getOrNull()
        if (responseBody != null) {
            MediaHelper.saveImage(responseBody, destFile)
        }
    }

    private fun toThExercise(sharedThEx: SharedThExercise): ThExercise {
        val photoFileNames = mutableListOf<String>()
        for (photoPath in sharedThEx.images) {
            val photoFileName = photoPath.substringAfterLast("/").substringBefore("?").substringBefore("#")
                .substringBeforeLast(".")
            // A name like ".png" becomes empty here and is left out, so this list can differ from
            // the files downloaded.
            if (photoFileName.isNotBlank()) {
                photoFileNames += photoFileName
            }
        }
        // Names are kept even when their download failed or was skipped.
        val photos = photoFileNames.map { ThExPhoto(it) }.toMutableList()
        val thExercise = thExerciseRepo.createEmptyExercise().apply {
            customName = sharedThEx.name
            mainMuscleWorked = sharedThEx.mainMuscleWorked
            otherMuscles = sharedThEx.otherMuscles
            mechanicsType = sharedThEx.mechanicsType
            type = sharedThEx.type
            equipment = sharedThEx.equipment
            force = sharedThEx.force
            level = sharedThEx.level
            guide = sharedThEx.guide
            comment = sharedThEx.comment
            this.photos = photos
        }
        return thExercise
    }
}
