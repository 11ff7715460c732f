/*
 * Keeps exercise records in step between a local database, resource strings, bundled asset images,
 * image files on storage and a remote sharing service. toThExercise turns each ThExerciseSt row
 * into a ThExercise and puts it in an in-memory cache keyed by id. Writes drop that cache entry,
 * save through ThExerciseStorage and then emit the id on a shared flow so listeners can reload.
 * Built-in exercises look up names, guides and pictures by id, while user exercises keep photos
 * whose guids are joined with ";" into photosIds. The display-string maps fill lazily from paired
 * resource arrays and, together with the entity cache, are cleared when the locale configuration
 * changes.
 */
package com.torlaria.gymup.feature.thexercise.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri

import androidx.core.content.res.ResourcesCompat

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.network.data.DownloadImageApi
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.utils.deleteIfExists
import com.torlaria.gymup.appcore.utils.findInRes
import com.torlaria.gymup.appcore.utils.hash
import com.torlaria.gymup.appcore.utils.swapName
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.shared.domain.MEASURE_DISTANCE_IMPERIAL
import com.torlaria.gymup.feature.shared.domain.MEASURE_DISTANCE_METRIC
import com.torlaria.gymup.feature.shared.domain.MEASURE_TIME
import com.torlaria.gymup.feature.shared.domain.MEASURE_WEIGHT_IMPERIAL
import com.torlaria.gymup.feature.shared.domain.MEASURE_WEIGHT_METRIC
import com.torlaria.gymup.feature.thexercise.data.entity.SharedThExercise
import com.torlaria.gymup.feature.thexercise.data.entity.ThExerciseSt
import com.torlaria.gymup.feature.thexercise.data.entity.UploadThExerciseRequest
import com.torlaria.gymup.feature.thexercise.data.storage.db.StepStorage
import com.torlaria.gymup.feature.thexercise.data.storage.db.ThExerciseStorage
import com.torlaria.gymup.feature.thexercise.data.storage.remote.ThExerciseApi
import com.torlaria.gymup.feature.thexercise.domain.InnerImageType
import com.torlaria.gymup.feature.thexercise.domain.ThExImage
import com.torlaria.gymup.feature.thexercise.domain.ThExPhoto
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExercisesFilter

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import timber.log.Timber

/**
 * localeManager is used only in init, so it is a plain constructor parameter rather than a stored
 * property.
 */
class ThExerciseRepoImpl(
    private val context: Context,
    private val appStatusProvider: AppStatusProvider,
    private val configProvider: ConfigProvider,
    private val prefProvider: PrefProvider,
    localeManager: LocaleManager,
    private val thExerciseStorage: ThExerciseStorage,
    private val stepStorage: StepStorage,
    private val downloadImageApi: DownloadImageApi,
    private val thExerciseApi: ThExerciseApi,
    private val profileManager: ProfileManager,
    private val storageManager: StorageManager
) : ThExerciseRepo {

    /**
     * Entity cache filled by toThExercise on every conversion, so list queries refresh it too.
     * getThExercise reads it first, and delete, saveThExercise, saveLastUsageTimeIfGreater and the
     * reset methods remove entries from it.
     */
    private val cachedThExercises: HashMap<Long, ThExercise> = HashMap()
    /**
     * Per-exercise maps from picture number to bitmap, read by getInnerThumbFromAssets before it
     * opens an asset; a decoded bitmap is put only into an inner map that already exists for that
     * id.
     */
    private val innerThumbs: MutableMap<Long, MutableMap<Int, Bitmap?>> = HashMap()
    /**
     * Same shape for storage thumbnails. swapCustomImages and deleteCustomImageFromSdSmart clear
     * it as a whole because slot numbers move, while deleteCustomImageFromSd drops just one slot.
     */
    private val customThumbs: MutableMap<Long, MutableMap<Int, Bitmap?>> = HashMap()
    /**
     * No replay, ten extra buffer slots and DROP_OLDEST, so tryEmit never suspends and returns
     * true. When nothing is subscribed the id is not delivered, and a late subscriber sees only
     * later changes.
     */
    private val thExerciseChangeFlow = MutableSharedFlow<Long>(0, 10, BufferOverflow.DROP_OLDEST)

    override fun listenThExerciseChange(): SharedFlow<Long> = thExerciseChangeFlow.asSharedFlow()
    /**
     * Called after every write in this class, so screens collecting listenThExerciseChange can
     * reload the given id.
     */
    override fun registerThExerciseChanged(thExerciseId: Long): Boolean {
        return thExerciseChangeFlow.tryEmit(thExerciseId)
    }

    /**
     * File names under the asset folder, read once on first use; a null listing becomes an empty
     * list. These three lists decide which folder an exercise's pictures come from.
     */
    override val assetsListMan2: List<String> by lazy {
        context.assets.list("th_exercises/man2")?.toList() ?: emptyList()
    }
    override val assetsListMan3: List<String> by lazy {
        context.assets.list("th_exercises/man3")?.toList() ?: emptyList()
    }
    override val assetsListMan4: List<String> by lazy {
        context.assets.list("th_exercises/man4")?.toList() ?: emptyList()
    }

    /**
     * Long.MIN_VALUE marks an id that is not yet assigned: add treats any id <= 0 as new and picks
     * a real one.
     */
    override fun createEmptyExercise(): ThExercise =
        ThExercise(
            id = Long.MIN_VALUE,
            customName = null,
            isAddedByUser = true,
            alternativeExercises = null,
            otherMuscles = null,
            mainMuscleWorked = null,
            mechanicsType = null,
            type = null,
            equipment = null,
            force = null,
            level = null,
            guide = null,
            videoUrl = null,
            isFavorite = false,
            comment = null,
            lastUsageTime = null,
            photosIds = null,
            archTime = null,
            guid = null,
            color = null
        )

    /**
     * Moves references from one exercise id to another in both the exercise table and the
     * per-exercise step settings.
     */
    override fun replaceThExercise(thExerciseIdFrom: Long, thExerciseIdTo: Long) {
        thExerciseStorage.replaceThExercise(thExerciseIdFrom, thExerciseIdTo)
        stepStorage.replaceThExercise(thExerciseIdFrom, thExerciseIdTo)
    }

    /**
     * The cache entry goes first so no later read returns the deleted object. Then the row and
     * each photo's files are removed, and only after that are listeners told.
     */
    override fun delete(thExercise: ThExercise) {
        cachedThExercises.remove(thExercise.id)
        thExerciseStorage.delete(thExercise.id)
        thExercise.photos.forEach { it.deleteFromSd() }
        registerThExerciseChanged(thExercise.id)
    }

    override fun add(thExercise: ThExercise) {
        // New ids start above 1000. With a stored maximum of 1500 the id becomes 1501; with a
        // maximum of 20 it becomes 1001.
        if (thExercise.id <= 0) {
            val maxId = thExerciseStorage.getMaxId()
            thExercise.id = if (maxId > 1000) maxId + 1 else 1001
        }
        // Photo guids are joined with ';', so guids a and b give "a;b". No photos gives an empty
        // string, which is stored as null.
        thExercise.photosIds = thExercise.photos.joinToString(";") { it.guid }.takeIf { it.isNotEmpty() }
        // Cached photos are written to their permanent files before the row that lists them is
        // saved.
        thExercise.photos.forEach { it.saveCachePhotoToFiles() }
        // The storage returns the id it actually used, and that id replaces the chosen one before
        // the change is announced.
        thExercise.id = thExerciseStorage.add(toThExerciseSt(thExercise))
        registerThExerciseChanged(thExercise.id)
    }

    /**
     * Returns the stored exercise with exactly this name if there is one. Otherwise it creates,
     * saves and returns a new user exercise, so the result has a real id in both cases.
     */
    override fun findOrAdd(name: String): ThExercise {
        return thExerciseStorage.getThExerciseByName(name)?.let { toThExercise(it) }
            ?: createEmptyExercise().apply {
                customName = name
                isAddedByUser = true
                add(this)
            }
    }

    /**
     * Each row passes through toThExercise, so every listed exercise also replaces its cache
     * entry.
     */
    override fun getThExercises(filter: ThExercisesFilter?): List<ThExercise> {
        return thExerciseStorage.getThExercises(filter).map { toThExercise(it) }
    }

    /**
     * Locked only when all four conditions hold: a built-in exercise, level 3, no full access, and
     * a remote config that does not allow locked exercises.
     */
    override fun isLocked(thExercise: ThExercise): Boolean {
        return !thExercise.isAddedByUser
                && thExercise.level == 3
                && !appStatusProvider.isFullAccess()
                && !configProvider.config.allowLockedThExercise
    }

    /**
     * Counts by loading and converting the whole filtered list.
     */
    override fun getThExercisesAmount(filter: ThExercisesFilter?): Int {
        return getThExercises(filter).size
    }

    override fun getUserThExercises(): List<ThExercise> {
        return thExerciseStorage.getUserThExercises().map { toThExercise(it) }
    }

    override fun getLastThExercises(limit: Int): List<ThExercise> {
        return thExerciseStorage.getLastThExercises(limit = limit).map { toThExercise(it) }
    }

    override fun resetCachedEntities() {
        cachedThExercises.clear()
    }

    override fun resetCachedEntity(thExerciseId: Long) {
        cachedThExercises.remove(thExerciseId)
    }

    /**
     * After clearing, each map's getter refills it from resources on the next access, so the
     * strings follow the current locale.
     */
    override fun resetCachedStrings() {
        muscleMap.clear()
        mechanicsTypeMap.clear()
        typeMap.clear()
        equipmentMap.clear()
        forceMap.clear()
        levelMap.clear()
    }

    /**
     * Read straight from storage on each call; the cached lastUsageTime is not used.
     */
    override fun findLastUsageTime(thExerciseId: Long): Long {
        return thExerciseStorage.findLastUsageTime(thExerciseId) // no caching
    }

    /**
     * Writes only when the new time is not older. With a stored 500, a time of 400 returns early,
     * while 500 or 600 is written. An unknown id counts as 0.
     */
    override fun saveLastUsageTimeIfGreater(thExerciseId: Long, time: Long) {
        val lastUsageTime = getThExercise(thExerciseId)?.lastUsageTime ?: 0
        if (lastUsageTime > time) return
        cachedThExercises.remove(thExerciseId)
        thExerciseStorage.saveLastUsageTime(thExerciseId, time)
        registerThExerciseChanged(thExerciseId)
    }

    /**
     * Checks the cache first, then storage; a storage hit is converted and thereby cached. A null
     * id gives null without any lookup.
     */
    override fun getThExercise(thExerciseId: Long?): ThExercise? {
        if (thExerciseId == null) return null
        val cachedThEx = cachedThExercises[thExerciseId]
        if (cachedThEx != null) return cachedThEx
        val thExerciseSt = thExerciseStorage.getThExercise(thExerciseId = thExerciseId)
        if (thExerciseSt != null) return toThExercise(thExerciseSt)
        return null
    }

    override fun getThExerciseByGuid(guid: String): ThExercise? {
        return thExerciseStorage.getThExerciseByGuid(guid)?.let { toThExercise(it) }
    }

    override fun getThExerciseByName(name: String): ThExercise? {
        return thExerciseStorage.getThExerciseByName(name)?.let { toThExercise(it) }
    }

    /**
     * Photos are reconciled only for user exercises; built-in ones just have their row saved.
     */
    override fun saveThExercise(thExercise: ThExercise) {
        thExercise.photosIds = thExercise.photos.joinToString(";") { it.guid }.takeIf { it.isNotEmpty() }

        if (thExercise.isAddedByUser) {
            // Deletes the files of photos that were in the stored row but are gone now. A stored
            // guid is kept when it appears anywhere inside the new joined photosIds string. When
            // no photos remain, every stored photo is deleted.
            thExerciseStorage.getThExercise(thExerciseId = thExercise.id)?.photosIds
                ?.split(";")?.map { ThExPhoto(it) }
                ?.filter { thExercise.photosIds?.contains(it.guid) != true }
                ?.forEach { it.deleteFromSd() }

            thExercise.photos.forEach { it.saveCachePhotoToFiles() }
        }
        // The cache entry is removed rather than replaced, so the next getThExercise reads the
        // saved row back.
        cachedThExercises.remove(thExercise.id)
        thExerciseStorage.saveThExercise(thExercise = toThExerciseSt(thExercise))
        registerThExerciseChanged(thExercise.id)
    }

    /**
     * Lazily loaded: an empty map means not loaded, and resetCachedStrings empties it to force a
     * reload. This getter replaces the field with a fresh map, while the getters below fill the
     * existing map with putAll.
     */
    override var muscleMap: MutableMap<Int, String> = HashMap()
        get() {
            if (field.isEmpty()) {
                field = createMapByRes(R.array.muscleIdArray, R.array.muscleArray)
            }
            return field
        }
    override var mechanicsTypeMap: MutableMap<Int, String> = HashMap()
        get() {
            if (field.isEmpty()) {
                field.putAll(
                    createMapByRes(R.array.mechanicsTypeIdArray, R.array.mechanicsTypeArray)
                )
            }
            return field
        }
    override var typeMap: MutableMap<Int, String> = HashMap()
        get() {
            if (field.isEmpty()) {
                field.putAll(createMapByRes(R.array.typeIdArray, R.array.typeArray))
            }
            return field
        }
    override var equipmentMap: MutableMap<Int, String> = HashMap()
        get() {
            if (field.isEmpty()) {
                field.putAll(
                    createMapByRes(R.array.equipmentIdArray, R.array.equipmentArray)
                )
            }
            return field
        }
    override var forceMap: MutableMap<Int, String> = HashMap()
        get() {
            if (field.isEmpty()) {
                field.putAll(createMapByRes(R.array.forceIdArray, R.array.forceArray))
            }
            return field
        }
    override var levelMap: MutableMap<Int, String> = HashMap()
        get() {
            if (field.isEmpty()) {
                field.putAll(createMapByRes(R.array.levelIdArray, R.array.levelArray))
            }
            return field
        }

    /**
     * Runs after the property initializers above, so the maps already exist. Each locale
     * configuration change clears the string maps and the cached entities, because cached entities
     * hold names read from resources in the old locale.
     */
    init {
        localeManager.listenConfigurationChange().onEach {
            resetCachedStrings()
            resetCachedEntities()
        }.launchIn(CoroutineScope(Dispatchers.IO))
    }

    override fun resetStep(thExerciseId: Long, singleMeasure: Int) {
        return stepStorage.resetStep(thExerciseId, singleMeasure)
    }

    override fun saveStep(thExerciseId: Long, singleMeasure: Int, step: Float) {
        return stepStorage.saveStep(thExerciseId, singleMeasure, step)
    }

    /**
     * Returns null when no step was saved for this exercise and measure; getStep then falls back
     * to getGlobalStep.
     */
    override fun getIndividualStep(thExerciseId: Long, singleMeasure: Int, destUnit: Int?): Float? {
        return stepStorage.getIndividualStep(thExerciseId, singleMeasure, destUnit)
    }

    /**
     * User exercises use only the first photo's thumb. Built-in ones try the storage thumbnail in
     * slot 1 and the asset thumbnail, in the order set by isCustomThumbAsPreview, and take the
     * other one if the first is missing. When there is no bitmap at all, the ic_no_image drawable
     * is returned.
     */
    override fun getBestThumb(thExercise: ThExercise): Drawable? {
        val thumb =
            if (thExercise.isAddedByUser) {
                if (thExercise.photos.isNotEmpty()) thExercise.photos[0].thumb else null
            } else {
                if (prefProvider.isCustomThumbAsPreview) {
                    getCustomThumbFromSd(thExercise, 1) ?: getBestInnerThumbFromAssets(thExercise)
                } else {
                    getBestInnerThumbFromAssets(thExercise) ?: getCustomThumbFromSd(thExercise, 1)
                }
            }
        return if (thumb != null) BitmapDrawable(context.resources, thumb)
        else ResourcesCompat.getDrawable(
            context.resources, com.torlaria.gymup.R.drawable.ic_no_image, context.theme
        )
    }

    /**
     * Downloads numbered picture currNum and stores it at this exercise's storage path. Exercises
     * in man4, or with no known folder, have no storage path and return null before any request.
     * Anything not in man3 is fetched from man2. The remote name pads the id, so id 7 with currNum
     * 2 in man2 fetches imgs/man2/007_2.jpg, while the local copy is written as 7_2.jpg.
     */
    override suspend fun getInnerImageFromServer(
        thExercise: ThExercise,
        currNum: Int
    ): Bitmap? {
        val imgSdPath = getInnerImageSdPath(thExercise, currNum) ?: return null
        val folderName = if (getInnerImageType(thExercise) == InnerImageType.MAN3_DENIS) "man3" else "man2"
        val fileName = "${String.format("%03d", thExercise.id)}_$currNum.jpg"
        val url = "https://${configProvider.config.host}/imgs/$folderName/$fileName"
        // Any download failure yields null, and no file is written.
        val response = runCatching { downloadImageApi.downloadImage(fileUrl = url) }.getOrNull() ?: return null
        val file = File(imgSdPath)
        MediaHelper.saveImage(response, file)
        return MediaHelper.getBitmapEconomy(file)
    }

    /**
     * Copies the picked image into a new photo's cache file, choosing the gif or jpg cache path by
     * the content MIME type. On failure it logs and returns false, and the photo is not added. On
     * success the photo stays only in memory until add or saveThExercise calls
     * saveCachePhotoToFiles.
     */
    override fun savePhotoToCacheFromUri(thExercise: ThExercise, selectedImageUri: Uri): Boolean {
        val photo = ThExPhoto()
        val savePath = if (context.contentResolver.getType(selectedImageUri) == "image/gif") {
            photo.getOriginGifCachePath()
        } else {
            photo.getOriginJpgCachePath()
        }

        try {
            MyLib.saveFileFromUri(context, selectedImageUri, savePath)
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }

        thExercise.photos.add(photo)
        return true
    }

    /**
     * Exchanges the thumbnail, JPEG and GIF files between two slots, then clears the thumbnail
     * cache because slot numbers no longer match their bitmaps.
     */
    override fun swapCustomImages(thExercise: ThExercise, fromNum: Int, toNum: Int) {
        swapName(File(thExercise.getCustomThumbSdPath(fromNum)), File(thExercise.getCustomThumbSdPath(toNum)))
        swapName(File(thExercise.getCustomImageSdPath(fromNum)), File(thExercise.getCustomImageSdPath(toNum)))
        swapName(File(thExercise.getCustomImageSdPathForGif(fromNum)), File(thExercise.getCustomImageSdPathForGif(toNum)))
        customThumbs.clear()
        registerThExerciseChanged(thExercise.id)
    }

    /**
     * Writes the picked image straight into storage slot destNum as GIF or JPEG, chosen by MIME
     * type, replacing that slot's file. It logs and returns false when the copy throws.
     */
    override fun saveReplacedImageToFilesFromUri(
        thExercise: ThExercise,
        selectedImageUri: Uri,
        destNum: Int
    ): Boolean {
        val savePath = if (context.contentResolver.getType(selectedImageUri) == "image/gif") {
            thExercise.getCustomImageSdPathForGif(destNum)
        } else {
            thExercise.getCustomImageSdPath(destNum)
        }
        try {
            MyLib.saveFileFromUri(context, selectedImageUri, savePath)
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }
        registerThExerciseChanged(thExercise.id)
        return true
    }

    /**
     * num 0 loads the best thumbnail named by innerThumbNameBest; other numbers load the numbered
     * asset, so id 7 with num 3 opens th_exercises/<folder>/007_3.jpg. A missing or unreadable
     * asset gives null instead of throwing.
     */
    override fun getInnerThumbFromAssets(thExercise: ThExercise, num: Int): Bitmap? {
        innerThumbs[thExercise.id]?.get(num)?.let { return it }

        val innerImageType = getInnerImageType(thExercise) ?: return null
        val assetFolder = when (innerImageType) {
            InnerImageType.MAN2_SANYA -> "man2"
            InnerImageType.MAN3_DENIS -> "man3"
            InnerImageType.MAN4_JOHN -> "man4"
        }
        val fileName = if (num == 0) thExercise.innerThumbNameBest else getInnerThumbName(thExercise, num)
        val path = String.format("th_exercises/%s/%s", assetFolder, fileName)
        return runCatching {
            MediaHelper.getBitmapEconomy(context.assets.open(path))
        }.getOrNull()
            ?.also { innerThumbs[thExercise.id]?.put(num, it) }
    }

    /**
     * Looks in the in-memory map first, then the thumbnail file. A thumbnail file under 50000
     * bytes is decoded as is. Otherwise a thumbnail is made from the original image: scaled by
     * extractThumbnail with 200, turned by its EXIF data and written back as JPEG at quality 70.
     * runCatching swallows write errors, and the bitmap is still returned.
     */
    override fun getCustomThumbFromSd(thExercise: ThExercise, num: Int): Bitmap? {
        var thumb = customThumbs[thExercise.id]?.get(num)
        if (thumb != null) return thumb
        val file = File(thExercise.getCustomThumbSdPath(num))
        if (file.exists() && file.length() < 50000) {
            thumb = MediaHelper.getBitmapEconomy(file)
        } else {
            // No original image means the slot is empty, and null is returned.
            val originPath = thExercise.getExistCustomImageOriginPath(num)
            if (originPath != null) {
                thumb = MediaHelper.getBitmapEconomy(File(originPath))
                    ?.let { MediaHelper.extractThumbnail(it, 200) }
                    ?.let { MediaHelper.rotateImageByExif(it, originPath) }
                    ?: return null
                runCatching {
                    val stream = FileOutputStream(file)
                    thumb?.compress(Bitmap.CompressFormat.JPEG, 70, stream)
                    stream.flush()
                    stream.close()
                }
            }
        }
        if (thumb != null) customThumbs[thExercise.id]?.put(num, thumb)
        return thumb
    }

    /**
     * Deletes slot num and shifts later slots down by one for the thumb, JPEG and GIF files.
     * Deleting slot 2 moves 3 to 2 and 4 to 3, leaving 4 empty. Deleting slot 4 moves nothing, and
     * slots above 4 are never moved.
     */
    override fun deleteCustomImageFromSdSmart(thExercise: ThExercise, num: Int) {
        // Cleared first because every slot after num changes its content.
        customThumbs.clear()
        deleteCustomImageFromSd(thExercise, num)
        for (i in num..3) {
            val thumbFile = File(thExercise.getCustomThumbSdPath(i + 1))
            if (thumbFile.exists()) thumbFile.renameTo(File(thExercise.getCustomThumbSdPath(i)))
            val imageFile = File(thExercise.getCustomImageSdPath(i + 1))
            if (imageFile.exists()) imageFile.renameTo(File(thExercise.getCustomImageSdPath(i)))
            val gifFile = File(thExercise.getCustomImageSdPathForGif(i + 1))
            if (gifFile.exists()) gifFile.renameTo(File(thExercise.getCustomImageSdPathForGif(i)))
        }
    }

    /**
     * Only the JPEG slot file is checked. It is read through decodeSampledBitmapFromSD with 1280
     * and 720, then turned by its EXIF orientation. A missing file or a failed decode gives null.
     */
    override fun getCustomImageFromSd(
        thExercise: ThExercise,
        num: Int
    ): Bitmap? {
        val filePath = thExercise.getCustomImageSdPath(num)
        if (!File(filePath).exists()) {
            return null
        }
        val bmp = (MediaHelper.decodeSampledBitmapFromSD(filePath, 1280, 720)
            ?: return null
                )
        return MediaHelper.rotateImageByExif(bmp, filePath)
    }

    /**
     * Does nothing for man4 or unknown folders, which have no storage path.
     */
    override fun deleteInnerImageFromSD(thExercise: ThExercise, num: Int) {
        val imgSdPath = getInnerImageSdPath(thExercise, num) ?: return
        File(imgSdPath).deleteIfExists()
        registerThExerciseChanged(thExercise.id)
    }

    /**
     * Counts numbered asset pictures from 1 up to the first gap. With 007_1.jpg and 007_2.jpg
     * present but no 007_3.jpg, the result is 2. No matching folder gives 0.
     */
    override fun getAssetsImagesAmount(thExercise: ThExercise): Int {
        val assetsList = when (getInnerImageType(thExercise) ?: return 0) {
            InnerImageType.MAN2_SANYA -> assetsListMan2
            InnerImageType.MAN3_DENIS -> assetsListMan3
            InnerImageType.MAN4_JOHN -> assetsListMan4
        }
        var num = 1
        while (assetsList.contains(getInnerThumbName(thExercise, num))) {
            num++
        }
        return num - 1
    }

    override fun getInnerImageFromSD(thExercise: ThExercise, num: Int): Bitmap? {
        val imgSdPath = getInnerImageSdPath(thExercise, num) ?: return null
        val file = File(imgSdPath)
        if (!file.exists()) return null
        return MediaHelper.getBitmapEconomy(file)
    }

    /**
     * Collects up to four asset thumbnails and stops at the first missing number, so a gap at 2
     * returns only picture 1.
     */
    override fun getInnerThumbsSmart(thExercise: ThExercise): List<Bitmap> {
        val list = mutableListOf<Bitmap>()
        for (num in 1..4) {
            list.add(getInnerThumbFromAssets(thExercise, num) ?: break)
        }
        return list
    }

    /**
     * Builds one entry per filled storage slot from 1 to 4 and stops at the first empty one. Each
     * entry's id is the hash of its thumbnail bitmap.
     */
    override fun getReplacedImages(thExercise: ThExercise): List<ThExImage> {
        val list = mutableListOf<ThExImage>()
        for (num in 1..4) {
            val imageThumb = getCustomThumbFromSd(thExercise, num) ?: break
            list.add(
                ThExImage(
                    id = imageThumb.hash(),
                    thumbBitmap = imageThumb,
                    originSdPath = thExercise.getExistCustomImageOriginPath(num = num)
                )
            )
        }
        return list
    }

    override fun getReplacedThumbsSmart(thExercise: ThExercise): List<Bitmap> {
        val list = mutableListOf<Bitmap>()
        for (num in 1..4) {
            list.add(getCustomThumbFromSd(thExercise, num) ?: break)
        }
        return list
    }

    /**
     * Resolved once and stored on the exercise. The folder whose listing holds the first numbered
     * picture wins, checked in the order man3, man2, man4. When none holds it, the field stays
     * null and the search runs again on the next call.
     */
    private fun getInnerImageType(
        thExercise: ThExercise
    ): InnerImageType? {
        if (thExercise.innerImageType == null) {
            val imgThumbName = getInnerThumbName(thExercise, 1)
            thExercise.innerImageType = when {
                assetsListMan3.contains(imgThumbName) -> InnerImageType.MAN3_DENIS
                assetsListMan2.contains(imgThumbName) -> InnerImageType.MAN2_SANYA
                assetsListMan4.contains(imgThumbName) -> InnerImageType.MAN4_JOHN
                else -> null
            }
        }
        return thExercise.innerImageType
    }

    /**
     * Storage files use the unpadded id, so id 7 with num 2 gives <dir>/7_2.jpg. man4 exercises
     * have no storage location, so null is returned for them.
     */
    override fun getInnerImageSdPath(thExercise: ThExercise, num: Int): String? {
        val imgFolder = when (getInnerImageType(thExercise) ?: return null) {
            InnerImageType.MAN2_SANYA -> storageManager.imagesMan2Dir
            InnerImageType.MAN3_DENIS -> storageManager.imagesMan3Dir
            InnerImageType.MAN4_JOHN -> return null
        }
        return String.format("%s/%d_%d.jpg", imgFolder, thExercise.id, num)
    }

    /**
     * Joins the parts with " • ". The archived mark comes first, then either the user-exercise
     * note or the muscle, mechanics, type and level, then the last-use date when it is above 0.
     */
    override fun getMainInfo(thExercise: ThExercise): String {
        val list = mutableListOf<String?>()
        if (thExercise.archTime != null) list.add(context.getString(R.string.msg_archived))
        if (thExercise.isAddedByUser) {
            list.add(context.getString(R.string.exercise_user_msg))
        } else {
            list.add(getMainMuscleWorkedAsString(thExercise))
            list.add(getMechanicsTypeAsString(thExercise))
            list.add(getTypeAsString(thExercise))
            list.add(getLevelAsString(thExercise))
        }
        if ((thExercise.lastUsageTime ?: 0) > 0) {
            list.add(thExercise.lastUsageTime?.toHumanDate(context))
        }
        return list.joinToString(separator = " • ")
    }

    /**
     * otherMuscles holds ";"-separated int ids, for example "3;7" becomes "<name 3>, <name 7>". Empty
     * pieces (an empty string) are skipped; an id that is not a number throws NumberFormatException.
     */
    override fun getOtherMusclesAsString(thExercise: ThExercise): String? {
        return thExercise.otherMuscles?.let {
            var res: String? = null
            it.split(";").filter { muscleId -> muscleId.isNotEmpty() }.forEach { muscleId ->
                val muscleName = muscleMap[Integer.parseInt(muscleId)]
                res = if (res == null) muscleName else "$res, $muscleName"
            }
            res
        }
    }

    /**
     * Same parsing as getOtherMusclesAsString: "3;7" gives [3, 7], empty pieces are skipped, and a
     * non-number throws NumberFormatException.
     */
    override fun getOtherMusclesAsList(thExercise: ThExercise): List<Int> {
        val list = mutableListOf<Int>()
        thExercise.otherMuscles?.split(";")?.filter { it.isNotEmpty() }?.forEach { list.add(Integer.parseInt(it)) }
        return list
    }

    /**
     * This getter and the ones after it look up the exercise's code in the matching lazily loaded
     * map. A null code, or one missing from the resource arrays, gives null.
     */
    override fun getMainMuscleWorkedAsString(thExercise: ThExercise): String? {
        return muscleMap[thExercise.mainMuscleWorked]
    }

    override fun getMechanicsTypeAsString(thExercise: ThExercise): String? {
        return mechanicsTypeMap[thExercise.mechanicsType]
    }

    override fun getTypeAsString(thExercise: ThExercise): String? {
        return typeMap[thExercise.type]
    }

    override fun getEquipmentAsString(thExercise: ThExercise): String? {
        return equipmentMap[thExercise.equipment]
    }

    override fun getForceAsString(thExercise: ThExercise): String? {
        return forceMap[thExercise.force]
    }

    override fun getLevelAsString(thExercise: ThExercise): String? {
        return levelMap[thExercise.level]
    }

    /**
     * User exercises return their own text. Built-in ones look up a resource named from the id, so
     * id 12 gives res_thExGuide12.
     */
    override fun getGuideAsString(thExercise: ThExercise): String? {
        return if (thExercise.isAddedByUser)
            thExercise.guide
        else ("res_thExGuide" + thExercise.id).findInRes(context)
    }

    /**
     * Removes the GIF, JPEG and thumbnail files of one slot and its cached thumbnail without
     * moving other slots; deleteCustomImageFromSdSmart does the shifting.
     */
    private fun deleteCustomImageFromSd(thExercise: ThExercise, num: Int) {
        listOf(
            thExercise.getCustomImageSdPathForGif(num),
            thExercise.getCustomImageSdPath(num),
            thExercise.getCustomThumbSdPath(num)
        ).forEach { File(it).deleteIfExists() }
        customThumbs[thExercise.id]?.remove(num)
        registerThExerciseChanged(thExercise.id)
    }

    /**
     * Возвращает стандартный шаг в заданных единицах
     */
    override fun getGlobalStep(singleMeasure: Int, destUnit: Int?): Float {
        // Each measure reads its own preference with a default and pairs it with the unit it is
        // kept in, so metric weight gives 2.5 in kilograms unless changed. Unknown measures give 1
        // with no unit.
        val (step, sourceUnit) =
            when (singleMeasure) {
                MEASURE_WEIGHT_METRIC -> {
                    prefProvider.getFloat("defaultWeightStep", 2.5f) to UnitHelper.UNIT_WEIGHT_KG
                }

                MEASURE_TIME -> {
                    // The time preference is divided by 60, so the default 60 becomes 1, and no
                    // unit is attached.
                    prefProvider.getFloat("defaultTimeStep2", 60f) / 60f to null
                }

                MEASURE_DISTANCE_METRIC -> {
                    prefProvider.getFloat("defaultDistanceStep", 100f) to UnitHelper.UNIT_DISTANCE_M
                }

                MEASURE_WEIGHT_IMPERIAL -> {
                    prefProvider.getFloat("defaultWeightLbStep", 1f) to UnitHelper.UNIT_WEIGHT_LB
                }

                MEASURE_DISTANCE_IMPERIAL -> {
                    prefProvider.getFloat("defaultDistanceMiStep", 0.25f) to UnitHelper.UNIT_DISTANCE_MI
                }

                else -> 1f to null
            }
        return UnitHelper.convert(step, sourceUnit, destUnit)
    }

    /**
     * Возвращает шаг по умолчанию (сначала индивидуальный, потом стандартный) в заданных единицах
     */
    override fun getStep(thExerciseId: Long, singleMeasure: Int, destUnit: Int?): Float {
        val individualStep = getIndividualStep(thExerciseId, singleMeasure, destUnit)
        return (individualStep ?: getGlobalStep(singleMeasure, destUnit))
    }

    /**
     * Returns the server's list when the server reports success. A thrown call or a failed
     * response gives null, so callers can tell failure from an empty list.
     */
    override suspend fun getNotExistImages(images: List<String>): List<String>? {
        val response = runCatching { thExerciseApi.getNotExistImages(images) }.getOrNull()
        return if (response?.success == true) {
            response.images
        } else null
    }

    /**
     * Sends the file as multipart field "file", named customName when given or else the file's own
     * name. Returns true only when the server reports success, and false on any exception.
     */
    override suspend fun uploadThExerciseImage(file: File, customName: String?): Boolean {
        val response = runCatching {
            val filePart = MultipartBody.Part.createFormData(
                "file", customName ?: file.name, file.asRequestBody()
            )
            thExerciseApi.uploadThExerciseImage(filePart)
        }.getOrNull()
        return response?.success == true
    }

    override suspend fun shareThExercise(
        thExercise: ThExercise,
        images: List<String>
    ): String? {
        // guid and bestName must be set: the !! checks throw NullPointerException before any
        // request is made.
        val request = UploadThExerciseRequest(
            instId = profileManager.instId,
            guid = thExercise.guid!!,
            name = thExercise.bestName!!,
            otherMuscles = thExercise.otherMuscles,
            mainMuscleWorked = thExercise.mainMuscleWorked,
            mechanicsType = thExercise.mechanicsType,
            type = thExercise.type,
            equipment = thExercise.equipment,
            force = thExercise.force,
            level = thExercise.level,
            guide = thExercise.guide,
            comment = thExercise.comment,
            images = images
        )
        val response = runCatching { thExerciseApi.uploadThExercise(request) }.getOrNull()
        // Returns the share URL from a successful response, and null otherwise; exceptions from
        // the call also become null.
        return if (response?.success == true) response.url else null
    }

    override suspend fun downloadThExercise(guid: String): SharedThExercise? {
        val response = runCatching { thExerciseApi.getThExercise(guid) }.getOrNull()
        // Null when the call throws or the server reports no success.
        return if (response?.success == true) response.sharedThExercise else null
    }

    // PRIVATE
    private fun createMapByRes(idsRes: Int, titleRes: Int): HashMap<Int, String> =
        HashMap<Int, String>().also {
            // Pairs the two arrays by index, so ids [1, 2] and titles [A, B] give {1=A, 2=B}. The
            // title array needs at least as many entries as the id array, or titles[i] throws. A
            // duplicate id keeps the later title.
            val ids = context.resources.getIntArray(idsRes)
            val titles = context.resources.getStringArray(titleRes)
            var i = 0
            ids.forEach { id ->
                it[id] = titles[i]
                i++
            }
        }

    /**
     * Prefers the best thumbnail. Without one it falls back to the highest-numbered asset, so an
     * exercise with three pictures gets picture 3. No pictures gives null.
     */
    private fun getBestInnerThumbFromAssets(thExercise: ThExercise): Bitmap? {
        val bestInnerThumb = getBestInnerThumb(thExercise)
        if (bestInnerThumb == null) {
            val amount = getAssetsImagesAmount(thExercise)
            if (amount > 0) return getInnerThumbFromAssets(thExercise, amount)
        }
        return bestInnerThumb
    }

    /**
     * Loads the best thumbnail only when its file name is listed in the exercise's asset folder,
     * so no open is attempted for a missing asset.
     */
    private fun getBestInnerThumb(thExercise: ThExercise): Bitmap? {
        val assetsList = when (getInnerImageType(thExercise) ?: return null) {
            InnerImageType.MAN2_SANYA -> assetsListMan2
            InnerImageType.MAN3_DENIS -> assetsListMan3
            InnerImageType.MAN4_JOHN -> assetsListMan4
        }
        return if (assetsList.contains(thExercise.innerThumbNameBest)) {
            getInnerThumbFromAssets(thExercise, 0)
        } else null
    }

    /**
     * Pads the id to at least three digits: id 7 with num 1 gives 007_1.jpg, and id 1234 gives
     * 1234_1.jpg.
     */
    private fun getInnerThumbName(thExercise: ThExercise, num: Int): String =
        "${String.format("%03d", thExercise.id)}_$num.jpg"

    /**
     * Copies the exercise field for field into a storage row; customName goes to name and comment
     * to userComment. photos is not copied, so photosIds must be set before calling, as add and
     * saveThExercise do.
     */
    private fun toThExerciseSt(thExercise: ThExercise) = ThExerciseSt(
        id = thExercise.id,
        name = thExercise.customName,
        guide = thExercise.guide,
        mainMuscleWorked = thExercise.mainMuscleWorked,
        otherMuscles = thExercise.otherMuscles,
        mechanicsType = thExercise.mechanicsType,
        type = thExercise.type,
        equipment = thExercise.equipment,
        force = thExercise.force,
        level = thExercise.level,
        alternativeExercises = thExercise.alternativeExercises,
        videoUrl = thExercise.videoUrl,
        isAddedByUser = thExercise.isAddedByUser,
        isFavorite = thExercise.isFavorite,
        userComment = thExercise.comment,
        lastUsageTime = thExercise.lastUsageTime,
        photosIds = thExercise.photosIds,
        archTime = thExercise.archTime,
        guid = thExercise.guid,
        color = thExercise.color
    )

    /**
     * Built-in exercises read their display name from a resource named from the id, such as
     * res_thExName12; user exercises rely on customName. photosIds is split on ';' into ThExPhoto
     * objects. innerImageType starts as null so getInnerImageType resolves it later. The new
     * object overwrites any cache entry with the same id.
     */
    private fun toThExercise(thExerciseSt: ThExerciseSt): ThExercise {
        val name = if (thExerciseSt.isAddedByUser)
            null
        else ("res_thExName" + thExerciseSt.id).findInRes(context)
        val list = mutableListOf<ThExPhoto>()
        thExerciseSt.photosIds?.split(";")?.forEach { guid -> list.add(ThExPhoto(guid)) }
        return ThExercise(
            id = thExerciseSt.id,
            customName = thExerciseSt.name,
            isAddedByUser = thExerciseSt.isAddedByUser,
            alternativeExercises = thExerciseSt.alternativeExercises,
            otherMuscles = thExerciseSt.otherMuscles,
            mainMuscleWorked = thExerciseSt.mainMuscleWorked,
            mechanicsType = thExerciseSt.mechanicsType,
            type = thExerciseSt.type,
            equipment = thExerciseSt.equipment,
            force = thExerciseSt.force,
            level = thExerciseSt.level,
            guide = thExerciseSt.guide,
            videoUrl = thExerciseSt.videoUrl,
            isFavorite = thExerciseSt.isFavorite,
            comment = thExerciseSt.userComment,
            lastUsageTime = thExerciseSt.lastUsageTime,
            photosIds = thExerciseSt.photosIds,
            archTime = thExerciseSt.archTime,
            guid = thExerciseSt.guid,
            color = thExerciseSt.color,
            photos = list,
            innerImageType = null,
            innerName = name
        ).also {
            cachedThExercises[it.id] = it
        }
    }
}
