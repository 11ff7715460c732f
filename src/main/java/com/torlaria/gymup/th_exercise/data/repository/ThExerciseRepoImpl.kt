/*
 * Loads, saves and describes exercise-catalogue entries, and manages their images. Storage rows
 * are converted to domain objects by toThExercise, which also puts each result in an id-keyed
 * cache. Writes go through toThExerciseSt, drop the cache entry and emit the exercise id on a
 * shared change flow that other screens can collect. Built-in exercises take images from one of
 * three asset folders, found by probing file names, plus copies downloaded to SD; custom
 * replacement images live in numbered SD slots 1 to 4 with thumbnails. The id-to-title lookup maps
 * are filled lazily from paired resource arrays, and a locale change clears them along with the
 * entity cache; network failures are returned as null or false instead of thrown.
 */
package com.torlaria.gymup.th_exercise.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri

import androidx.core.content.res.ResourcesCompat

import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.gymup.R
import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.deleteIfExists
import com.torlaria.gymup.common.utils.findInRes
import com.torlaria.gymup.common.utils.hash
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.network.data.GymupApi
import com.torlaria.gymup.network.data.entity.SharedThExercise
import com.torlaria.gymup.network.data.entity.UploadThExerciseRequest
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_exercise.data.entity.ThExerciseSt
import com.torlaria.gymup.th_exercise.data.storage.StepStorage
import com.torlaria.gymup.th_exercise.data.storage.ThExerciseStorage
import com.torlaria.gymup.th_exercise.domain.InnerImageType
import com.torlaria.gymup.th_exercise.domain.ThExImage
import com.torlaria.gymup.th_exercise.domain.ThExPhoto
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.ThExercisesFilter
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.th_exercise.domain.getCustomImageSdPath
import com.torlaria.gymup.th_exercise.domain.getCustomImageSdPathForGif
import com.torlaria.gymup.th_exercise.domain.getCustomThumbSdPath
import com.torlaria.gymup.th_exercise.domain.getExistCustomImageOriginPath
import com.torlaria.gymup.th_exercise.domain.getInnerThumbNameBest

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

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

class ThExerciseRepoImpl(
    private val context: Context,
    private val resRepo: ResRepo,
    private val billingAggregatorRepo: BillingAggregatorRepo,
    private val configRepo: ConfigRepo,
    private val prefRepo: PrefRepo,
    localeRepo: LocaleRepo,
    private val thExerciseStorage: ThExerciseStorage,
    private val stepStorage: StepStorage,
    private val gymupApi: GymupApi,
    private val profileRepo: ProfileRepo
) : ThExerciseRepo {

    // TODO: make is more efficient cache: keys = id, musclesMap, status (added or just viewed)
    private val cachedThExercises = HashMap<Long, ThExercise>() // thExercise_ID
    /**
     * Per-exercise thumbnail maps keyed by exercise id, then by image number; they are looked up
     * before any asset or file is read.
     */
    private val innerThumbs = mutableMapOf<Long, MutableMap<Int, Bitmap>>()
    /**
     * Cleared as a whole by swapCustomImages and deleteCustomImageFromSdSmart, because renaming
     * slot files makes any entry keyed by slot number point at the wrong image.
     */
    private val customThumbs = mutableMapOf<Long, MutableMap<Int, Bitmap>>()
    /**
     * The extra buffer of 10 with DROP_OLDEST means tryEmit in registerThExerciseChanged never has
     * to suspend; if collectors fall more than 10 ids behind, the oldest pending ids are
     * discarded.
     */
    private val thExerciseChangeFlow = MutableSharedFlow<Long>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * File names in the asset folder, read once on first use; the !! throws if the asset manager
     * returns null for the folder. getInnerImageType, getAssetsImagesAmount and getBestInnerThumb
     * search these lists by name.
     */
    override val assetsListMan2: List<String> by lazy {
        resRepo.res.assets.list("th_exercises/man2")!!.toList()
    }
    override val assetsListMan3: List<String> by lazy {
        resRepo.res.assets.list("th_exercises/man3")!!.toList()
    }
    override val assetsListMan4: List<String> by lazy {
        resRepo.res.assets.list("th_exercises/man4")!!.toList()
    }

    /**
     * Each lookup map below rebuilds itself whenever it is empty, so resetCachedStrings only has
     * to clear it and the next read reloads titles for the current locale. This one replaces the
     * field with a new map; the others copy into the existing map.
     */
    override var muscleMap: MutableMap<Int, String> = hashMapOf()
        get() {
            if (field.isEmpty()) {
                field = createMapByRes(
                    R.array.muscleIdArray,
                    R.array.muscleArray
                )
            }
            return field
        }
    override var mechanicsTypeMap: MutableMap<Int, String> = hashMapOf()
        get() {
            if (field.isEmpty()) {
                field.putAll(
                    createMapByRes(
                        R.array.mechanicsTypeIdArray,
                        R.array.mechanicsTypeArray
                    )
                )
            }
            return field
        }
    override var typeMap: MutableMap<Int, String> = hashMapOf()
        get() {
            if (field.isEmpty()) {
                field.putAll(
                    createMapByRes(
                        R.array.typeIdArray,
                        R.array.typeArray
                    )
                )
            }
            return field
        }
    override var equipmentMap: MutableMap<Int, String> = hashMapOf()
        get() {
            if (field.isEmpty()) {
                field.putAll(
                    createMapByRes(
                        R.array.equipmentIdArray,
                        R.array.equipmentArray
                    )
                )
            }
            return field
        }
    override var forceMap: MutableMap<Int, String> = hashMapOf()
        get() {
            if (field.isEmpty()) {
                field.putAll(
                    createMapByRes(
                        R.array.forceIdArray,
                        R.array.forceArray
                    )
                )
            }
            return field
        }
    override var levelMap: MutableMap<Int, String> = hashMapOf()
        get() {
            if (field.isEmpty()) {
                field.putAll(
                    createMapByRes(
                        R.array.levelIdArray,
                        R.array.levelArray
                    )
                )
            }
            return field
        }

    /**
     * A configuration (locale) change clears the string maps and the cached entities, so
     * ThExercise objects built later get resource names in the new language. The collection runs
     * in its own IO-dispatcher scope for the life of this object.
     */
    init {
        localeRepo.listenConfigurationChange().onEach {
            resetCachedStrings()
            resetCachedEntities()
        }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    override fun listenThExerciseChange(): SharedFlow<Long> {
        return thExerciseChangeFlow.asSharedFlow()
    }

    /**
     * Returns whatever tryEmit reports; every mutating method in this class that emits calls this
     * after its storage or file work is done.
     */
    override fun registerThExerciseChanged(thExerciseId: Long): Boolean {
        return thExerciseChangeFlow.tryEmit(thExerciseId)
    }

    /**
     * Long.MIN_VALUE is not a positive id, so add treats the object as new and assigns it a real
     * id.
     */
    override fun createEmptyExercise(): ThExercise {
        return ThExercise(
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
    }

    /**
     * Re-points references from one exercise id to another in both the exercise storage and the
     * step storage.
     */
    override fun replaceThExercise(thExerciseIdFrom: Long, thExerciseIdTo: Long) {
        thExerciseStorage.replaceThExercise(thExerciseIdFrom, thExerciseIdTo)
        stepStorage.replaceThExercise(thExerciseIdFrom, thExerciseIdTo)
    }

    override fun delete(thExercise: ThExercise) {
        // The cache entry is removed first so that a getThExercise call after deletion falls
        // through to storage instead of returning the removed object.
        cachedThExercises.remove(thExercise.id)

        thExerciseStorage.delete(thExercise.id)

        // The exercise's own photos are deleted from SD after the row is gone; the change event is
        // sent last, once both are done.
        thExercise.photos.forEach { photo -> photo.deleteFromSd() }

        registerThExerciseChanged(thExercise.id)
    }

    override fun add(thExercise: ThExercise) {
        // ids of exercises added by the user start from 1001
        if (thExercise.id <= 0) {
            // Example: a max id of 400 gives 1001, and a max id of 1500 gives 1501; ids at or
            // below 1000 are never handed out here.
            val maxId = thExerciseStorage.getMaxId()
            thExercise.id = if (maxId <= 1000) 1001 else maxId + 1
        }

        // Photo guids are joined with ";" into photosIds, and null is stored when there are no
        // photos; toThExercise splits the same string back into ThExPhoto objects.
        val sequence = thExercise.photos.joinToString(";") { photo -> photo.guid }
        thExercise.photosIds = if (sequence.isEmpty()) null else sequence

        // Photos picked through savePhotoToCacheFromUri are only in a cache path until this step
        // copies them into their permanent files.
        thExercise.photos.forEach { photo -> photo.saveCachePhotoToFiles() }

        // The id returned by storage replaces the one computed above, so callers should read
        // thExercise.id after add returns.
        thExercise.id = thExerciseStorage.add(toThExerciseSt(thExercise))

        registerThExerciseChanged(thExercise.id)
    }

    override fun findOrAdd(name: String): ThExercise {
        // An existing row with this name is returned as is; otherwise a new user exercise is
        // created, and add gives it an id and emits the change.
        val thExerciseO = thExerciseStorage.getThExerciseByName(name)
            ?.let { toThExercise(it) }
        return thExerciseO
            ?: run {
                val newThExercise = createEmptyExercise()
                newThExercise.customName = name
                newThExercise.isAddedByUser = true

                add(newThExercise)
                newThExercise
            }
    }

    override fun getThExercises(filter: ThExercisesFilter): List<ThExercise> {
        return thExerciseStorage.getThExercises(filter)
            .map { toThExercise(it) }
    }

    /**
     * Only a built-in exercise at level 3 can be locked, and only when the user lacks full access
     * and the config does not allow locked exercises. For example, a level-3 built-in exercise
     * without full access is locked when allowLockedThExercise is false.
     */
    override fun isLocked(thExercise: ThExercise): Boolean {
        if (thExercise.isAddedByUser)
            return false
        if (thExercise.level != 3)
            return false
        if (billingAggregatorRepo.isFullAccess)
            return false

        return !configRepo.allowLockedThExercise
    }

    override fun getThExercisesAmount(filter: ThExercisesFilter): Int {
        // Loads and converts the whole filtered list just to count it, so every matching exercise
        // also lands in the entity cache.
        return getThExercises(filter).size
    }

    /**
     * Используется для IOS.
     */
    override fun getUserThExercisesForIos(): JSONObject {
        // Built from user-added rows only; each entry has the id under "i", the custom name under
        // "n" and, when set, the main muscle id under "mmw", all collected in the "userExercises"
        // array.
        val resJO = JSONObject()
        val exercisesJA = JSONArray()
        val thExercises = thExerciseStorage.getUserThExercises()

        for (thExerciseSt in thExercises) {
            val thExercise = toThExercise(thExerciseSt)

            val exerciseJO = JSONObject()
            exerciseJO.put("i", thExercise.id)
            exerciseJO.put("n", thExercise.customName)
            thExercise.mainMuscleWorked?.let {
                // TODO сделать для вторич!
                exerciseJO.put("mmw", it)
            }

            exercisesJA.put(exerciseJO)
        }

        resJO.put("userExercises", exercisesJA)

        return resJO
    }

    override fun getLastThExercises(limit: Int): List<ThExercise> {
        // The limit is passed to storage, which decides what counts as last; each row is converted
        // and cached.
        return thExerciseStorage.getLastThExercises(limit)
            .map { toThExercise(it) }
    }

    override fun resetCachedEntities() {
        cachedThExercises.clear()
    }

    override fun resetCachedEntity(thExerciseId: Long) {
        cachedThExercises.remove(thExerciseId)
    }

    override fun resetCachedStrings() {
        // Clearing is enough, because each map's getter refills it from resources on its next
        // read.
        muscleMap.clear()
        mechanicsTypeMap.clear()
        typeMap.clear()
        equipmentMap.clear()
        forceMap.clear()
        levelMap.clear()
    }

    override fun findLastUsageTime(thExerciseId: Long): Long {
        return thExerciseStorage.findLastUsageTime(thExerciseId)
    }

    override fun saveLastUsageTimeIfGreater(thExerciseId: Long, time: Long) {
        // A missing exercise or a null last-usage time counts as 0. Only a strictly greater stored
        // time skips the write: stored 500 with time 500 still writes, while stored 600 with time
        // 500 returns early.
        val thExerciseLastUsageTime = getThExercise(thExerciseId)?.lastUsageTime ?: 0L
        if (thExerciseLastUsageTime > time) {
            return
        }

        // The entry is dropped before writing so the next getThExercise rebuilds the object with
        // the new time.
        cachedThExercises.remove(thExerciseId)

        thExerciseStorage.saveLastUsageTime(thExerciseId, time)

        registerThExerciseChanged(thExerciseId)
    }

    override fun getThExercise(thExerciseId: Long?): ThExercise? {
        var result: ThExercise? = null
        // A null id returns null. Otherwise the cache is checked first, and on a miss the storage
        // row is converted, which also caches it.
        thExerciseId?.let {
            result = cachedThExercises[thExerciseId]
            if (result == null) {
                val thExerciseSt = thExerciseStorage.getThExercise(thExerciseId)
                thExerciseSt?.let {
                    result = toThExercise(it)
                }
            }
        }
        return result
    }

    override fun getThExerciseByGuid(guid: String): ThExercise? {
        return thExerciseStorage.getThExerciseByGuid(guid)?.let {
            toThExercise(it)
        }
    }

    override fun getThExerciseByName(name: String): ThExercise? {
        return thExerciseStorage.getThExerciseByName(name)?.let {
            toThExercise(it)
        }
    }

    override fun saveThExercise(thExercise: ThExercise) {
        // photosIds must be rebuilt before the comparison below, because photos to delete are
        // found by checking old guids against this new string.
        val sequence = thExercise.photos.joinToString(";") { photo -> photo.guid }
        thExercise.photosIds = if (sequence.isEmpty()) null else sequence

        // Only user exercises manage photo files: each previously stored guid that no longer
        // appears in the new photosIds has its files deleted, and then the current photos are
        // written from cache to files.
        if (thExercise.isAddedByUser) {
            // collect photos which was deleted, then remove them from SD
            val prevPhotosToDel = thExerciseStorage.getThExercise(thExercise.id)?.photosIds
                ?.split(";")?.map { ThExPhoto(it) }
                ?.filter { thExercise.photosIds?.contains(it.guid) != true }
            prevPhotosToDel?.forEach { photo -> photo.deleteFromSd() }

            thExercise.photos.forEach { photo -> photo.saveCachePhotoToFiles() }
        }

        // The cache entry is removed so the saved fields are read back from storage, rather than
        // relying on the caller's instance.
        cachedThExercises.remove(thExercise.id)

        thExerciseStorage.saveThExercise(toThExerciseSt(thExercise))

        registerThExerciseChanged(thExercise.id)
    }

    /**
     * Step settings are kept per exercise and per measure in step storage; getStep prefers them
     * over the global defaults.
     */
    override fun resetStep(thExerciseId: Long, singleMeasure: Int) {
        stepStorage.resetStep(thExerciseId, singleMeasure)
    }

    override fun saveStep(thExerciseId: Long, singleMeasure: Int, step: Float) {
        stepStorage.saveStep(thExerciseId, singleMeasure, step)
    }

    override fun getIndividualStep(thExerciseId: Long, singleMeasure: Int, destUnit: Int?): Float? {
        return stepStorage.getIndividualStep(thExerciseId, singleMeasure, destUnit)
    }

    override fun getBestThumb(thExercise: ThExercise): Drawable? {
        // A user exercise shows only the thumbnail of its first photo. A built-in exercise tries
        // both the custom SD thumbnail of slot 1 and the asset thumbnail, in the order set by the
        // isCustomThumbAsPreview preference.
        val thumbBmp = if (thExercise.isAddedByUser) {
            if (thExercise.photos.size > 0) {
                thExercise.photos[0].getThumb()
            } else null
        } else {
            if (prefRepo.isCustomThumbAsPreview) {
                getCustomThumbFromSd(thExercise, 1)
                    ?: getBestInnerThumbFromAssets(thExercise)
            } else {
                getBestInnerThumbFromAssets(thExercise)
                    ?: getCustomThumbFromSd(thExercise, 1)
            }
        }

        return if (thumbBmp != null) {
            BitmapDrawable(resRepo.res, thumbBmp)
        } else {
            // When no bitmap is found, the ic_no_image drawable is returned, themed with the
            // context theme.
            ResourcesCompat.getDrawable(resRepo.res, R.drawable.ic_no_image, context.theme)
        }
    }

    override suspend fun getInnerImageFromServer(
        thExercise: ThExercise,
        currNum: Int
    ): Bitmap? {
        // Exercises whose image type has no SD path (the man4 folder or an unknown type) cannot be
        // downloaded, so this returns null before any request is made.
        val innerImageSdPath = getInnerImageSdPath(thExercise, currNum) ?: return null
        val serverImageFolder =
            if (getInnerImageType(thExercise) == InnerImageType.MAN3_DENIS) "man3" else "man2"
        // The remote name zero-pads the id to three digits, like the asset names: id 7 and image 2
        // give 007_2.jpg under the man3 or man2 folder on the configured host.
        val serverImageUrl = "https://%s/imgs/%s/%03d_%d.jpg".format(
            configRepo.host, serverImageFolder, thExercise.id, currNum
        )

        // Any request exception becomes null. On success the body is saved to the SD path that
        // getInnerImageFromSD and deleteInnerImageFromSD also use, and the bitmap is decoded from
        // that file.
        val body = kotlin.runCatching { gymupApi.downloadImage(serverImageUrl) }.getOrNull()
            ?: return null
        val file = File(innerImageSdPath)
        MediaHelper.saveImage(body, file)

        return MediaHelper.getBitmapEconomy(file)
    }

    override fun savePhotoToCacheFromUri(
        thExercise: ThExercise,
        selectedImageUri: Uri
    ): Boolean {
        val photo = ThExPhoto()
        val mime = context.contentResolver.getType(selectedImageUri)
        // A GIF keeps its own cache path; anything else, including an unknown MIME type, goes to
        // the JPEG cache path.
        val photoPath =
            if (mime == "image/gif") photo.getOriginGifCachePath() else photo.getOriginJpgCachePath()
        try {
            MyLib.saveFileFromUri(context, selectedImageUri, photoPath)
        } catch (e: Exception) {
            // On a copy failure the error is logged and false is returned, and the photo is not
            // attached to the exercise.
            Timber.e(e)
            return false
        }
        // The photo is only added in memory here; it becomes permanent when add or saveThExercise
        // copies it to files and stores its guid.
        thExercise.photos.add(photo)

        return true
    }

    /**
     * Swaps the thumbnail, JPEG and GIF files of two custom slots by name, so a slot keeps its
     * number while its content moves.
     */
    override fun swapCustomImages(thExercise: ThExercise, fromNum: Int, toNum: Int) {
        val thumbFrom = File(getCustomThumbSdPath(thExercise, fromNum))
        val thumbTo = File(getCustomThumbSdPath(thExercise, toNum))
        StorageHelper.swapName(thumbFrom, thumbTo)

        val imgFileFrom = File(getCustomImageSdPath(thExercise, fromNum))
        val imgFileTo = File(getCustomImageSdPath(thExercise, toNum))
        StorageHelper.swapName(imgFileFrom, imgFileTo)

        val gifFileFrom = File(getCustomImageSdPathForGif(thExercise, fromNum))
        val gifFileTo = File(getCustomImageSdPathForGif(thExercise, toNum))
        StorageHelper.swapName(gifFileFrom, gifFileTo)

        customThumbs.clear()
        registerThExerciseChanged(thExercise.id)
    }

    override fun saveReplacedImageToFilesFromUri(
        thExercise: ThExercise,
        selectedImageUri: Uri,
        destNum: Int
    ): Boolean {
        val mime = context.contentResolver.getType(selectedImageUri)
        // The target slot gets either the GIF or the JPEG path depending on the picked file's MIME
        // type; the other format's file in that slot is left as it is.
        val photoPath =
            if (mime == "image/gif") getCustomImageSdPathForGif(thExercise, destNum) else getCustomImageSdPath(
                thExercise,
                destNum
            )
        try {
            MyLib.saveFileFromUri(context, selectedImageUri, photoPath)
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }

        registerThExerciseChanged(thExercise.id)
        return true
    }

    override fun getInnerThumbFromAssets(thExercise: ThExercise, num: Int): Bitmap? {
        var res = innerThumbs[thExercise.id]?.get(num)
        if (res != null) {
            return res
        }

        // The asset folder follows the exercise's detected image type; an exercise with no
        // detected type has no asset images.
        val imgFolder = when (getInnerImageType(thExercise)) {
            InnerImageType.MAN2_SANYA -> "man2"
            InnerImageType.MAN3_DENIS -> "man3"
            InnerImageType.MAN4_JOHN -> "man4"
            null -> return null
        }

        // Number 0 asks for the best thumbnail name; other numbers use the indexed name, for
        // example 007_3.jpg for id 7 and number 3.
        val imgName: String = if (num == 0) getInnerThumbNameBest(thExercise)
        else getInnerThumbName(thExercise, num)


        val imgPath = "th_exercises/%s/%s".format(imgFolder, imgName)

        // A missing asset or a decode failure gives null instead of an exception.
        res = kotlin.runCatching {
            MediaHelper.getBitmapEconomy(
                resRepo.res.assets.open(imgPath)
            )
        }.getOrNull()

        if (res != null) {
            innerThumbs[thExercise.id]?.set(num, res)
        }
        return res
    }

    override fun getCustomThumbFromSd(thExercise: ThExercise, num: Int): Bitmap? {
        var res = customThumbs[thExercise.id]?.get(num)
        if (res != null) {
            return res
        }
        if (!StorageHelper.isSdMounted) {
            return null
        }

        val file = File(getCustomThumbSdPath(thExercise, num))
        // An existing thumbnail under 50 kB is decoded directly. Otherwise it is regenerated from
        // the original custom image: scaled to 200, rotated by its EXIF data and written back as
        // JPEG at quality 70.
        if (file.exists() && file.length() < 50000) { // 50 kB
            res = MediaHelper.getBitmapEconomy(file)
        } else {
            val originFilePath = getExistCustomImageOriginPath(thExercise, num) ?: return null
            val originBitmap = MediaHelper.getBitmapEconomy(File(originFilePath)) ?: return null
            val thumbBitmap = MediaHelper.extractThumbnail(originBitmap, 200)
                ?.let { MediaHelper.rotateImageByExif(it, originFilePath) }
                ?: return null
            // A failure to write the thumbnail file is ignored; the bitmap built in memory is
            // still returned.
            kotlin.runCatching {
                val fOut = FileOutputStream(file)
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut)
                fOut.flush()
                fOut.close()
            }
            res = thumbBitmap
        }
        if (res != null) {
            customThumbs[thExercise.id]?.set(num, res)
        }
        return res
    }

    private fun deleteCustomImageFromSd(
        thExercise: ThExercise,
        num: Int
    ) {
        // All three files of the slot (GIF, JPEG and thumbnail) are removed, whichever of them
        // exist.
        val paths = listOf(
            getCustomImageSdPathForGif(thExercise, num),
            getCustomImageSdPath(thExercise, num),
            getCustomThumbSdPath(thExercise, num),
        )
        paths.forEach { path -> File(path).deleteIfExists() }

        customThumbs[thExercise.id]?.remove(num)

        registerThExerciseChanged(thExercise.id)
    }

    override fun deleteCustomImageFromSdSmart(
        thExercise: ThExercise,
        num: Int
    ) {
        // The whole thumbnail map is cleared, because the renames below move files between slot
        // numbers.
        customThumbs.clear()

        deleteCustomImageFromSd(thExercise, num)

        // shift the following custom images down by one
        for (i in num + 1..4) {
            val thumbTo = File(getCustomThumbSdPath(thExercise, i - 1))
            val thumbFrom = File(getCustomThumbSdPath(thExercise, i))
            if (thumbFrom.exists()) {
                thumbFrom.renameTo(thumbTo)
            }

            val imgTo = File(getCustomImageSdPath(thExercise, i - 1))
            val imgFrom = File(getCustomImageSdPath(thExercise, i))
            if (imgFrom.exists()) {
                imgFrom.renameTo(imgTo)
            }

            val imgToGif = File(getCustomImageSdPathForGif(thExercise, i - 1))
            val imgFromGif = File(getCustomImageSdPathForGif(thExercise, i))
            if (imgFromGif.exists()) {
                imgFromGif.renameTo(imgToGif)
            }
        }
    }

    /**
     * Limitations will be applied.
     */
    override fun getCustomImageFromSd(thExercise: ThExercise, num: Int): Bitmap? {
        // Reads only the JPEG slot file, never the GIF one. The decode is sampled against 1280 by
        // 720 bounds before the EXIF rotation is applied.
        if (!StorageHelper.isSdMounted) {
            return null
        }
        val imgPath = getCustomImageSdPath(thExercise, num)
        val imgFile = File(imgPath)
        if (!imgFile.exists()) {
            return null
        }
        val imgBitmap =
            MediaHelper.decodeSampledBitmapFromSD(imgPath, 1280, 720) ?: return null

        return MediaHelper.rotateImageByExif(imgBitmap, imgPath)
    }

    override fun deleteInnerImageFromSD(thExercise: ThExercise, num: Int) {
        // Removes the downloaded server copy of a built-in image; types without an SD path return
        // without emitting a change.
        val innerImageSdPath = getInnerImageSdPath(thExercise, num) ?: return

        File(innerImageSdPath).deleteIfExists()

        registerThExerciseChanged(thExercise.id)
    }

    override fun getAssetsImagesAmount(thExercise: ThExercise): Int {
        // Counts consecutive numbered asset images starting at 1 and stops at the first gap. For
        // id 7 with 007_1.jpg and 007_2.jpg present it returns 2; an exercise with no detected
        // type returns 0.
        val list = when (getInnerImageType(thExercise)) {
            InnerImageType.MAN2_SANYA -> assetsListMan2
            InnerImageType.MAN3_DENIS -> assetsListMan3
            InnerImageType.MAN4_JOHN -> assetsListMan4
            else -> return 0
        }
        var i = 1
        while (list.contains(getInnerThumbName(thExercise, i))) {
            i++
        }
        return i - 1
    }

    override fun getInnerImageFromSD(thExercise: ThExercise, num: Int): Bitmap? {
        if (!StorageHelper.isSdMounted) {
            return null
        }

        // Reads the copy stored by getInnerImageFromServer; null if the SD card is not mounted or
        // the type has no SD path.
        val innerImageSdPath = getInnerImageSdPath(thExercise, num) ?: return null

        return MediaHelper.getBitmapEconomy(File(innerImageSdPath))
    }

    override fun getInnerThumbsSmart(thExercise: ThExercise): List<Bitmap?> {
        val bitmaps = mutableListOf<Bitmap?>()
        // At most four thumbnails are returned, and the list stops at the first number that fails
        // to load, so it never contains gaps.
        for (i in 1..4) {
            val bitmap = getInnerThumbFromAssets(thExercise, i) ?: break
            bitmaps.add(bitmap)
        }
        return bitmaps
    }

    override fun getReplacedImages(thExercise: ThExercise): List<ThExImage> {
        val images = mutableListOf<ThExImage>()
        for (num in 1..4) {
            // Slots are read in order and reading stops at the first slot without a thumbnail.
            // Each image carries the thumbnail's hash and the path of the existing original, which
            // may be GIF or JPEG.
            val thumb = getCustomThumbFromSd(thExercise, num) ?: break
            val imagePath = getExistCustomImageOriginPath(thExercise, num)
            images.add(
                ThExImage(
                    bitmapHash = thumb.hash(),
                    bitmap = thumb,
                    sourcePath = imagePath,
                )
            )
        }
        return images
    }

    override fun getReplacedThumbsSmart(thExercise: ThExercise): List<Bitmap?> {
        val bitmaps = mutableListOf<Bitmap?>()
        // Same stopping rule as getReplacedImages, but only the thumbnails are returned.
        for (i in 1..4) {
            val thumb = getCustomThumbFromSd(thExercise, i) ?: break
            bitmaps.add(thumb)
        }
        return bitmaps
    }


    private fun getInnerImageType(thExercise: ThExercise): InnerImageType? {
        // The detected type is stored on the exercise so later calls skip the search. When none is
        // found the type stays null and the search repeats on each call. The lists are checked in
        // the order man3, man2, man4 using the slot-1 name, so a name present in several folders
        // resolves to man3.
        if (thExercise.innerImageType == null) {
            val thumbName = getInnerThumbName(thExercise, 1)
            thExercise.innerImageType =
                if (assetsListMan3.contains(thumbName)) InnerImageType.MAN3_DENIS
                else if (assetsListMan2.contains(thumbName)) InnerImageType.MAN2_SANYA
                else if (assetsListMan4.contains(thumbName)) InnerImageType.MAN4_JOHN
                else null
        }
        return thExercise.innerImageType
    }

    override fun getInnerImageSdPath(thExercise: ThExercise, num: Int): String? {
        // Built-in images of the man4 type have no SD location, so they return null here, just
        // like an unknown type.
        val imagesDir = when (getInnerImageType(thExercise)) {
            InnerImageType.MAN2_SANYA -> StorageHelper.IMAGES_MAN2_DIR
            InnerImageType.MAN3_DENIS -> StorageHelper.IMAGES_MAN3_DIR
            InnerImageType.MAN4_JOHN -> return null
            else -> return null
        }
        // Unlike the asset names, the id is not zero-padded here: id 7 and image 2 give 7_2.jpg in
        // the type's images directory.
        return "%s/%d_%d.jpg".format(imagesDir, thExercise.id, num)
    }

    override fun getMainInfo(thExercise: ThExercise): String {
        // Parts in order: an archived note, then either the user-exercise note or the main muscle,
        // mechanics, type and level titles, then the last-usage date when it is above 0, all
        // joined with " • ".
        val ll = mutableListOf<String?>()
        if (thExercise.archTime != null) {
            ll += context.getString(R.string.msg_archived)
        }
        if (thExercise.isAddedByUser) {
            ll += context.getString(R.string.exercise_user_msg)
        } else {
            ll += this.getMainMuscleWorkedAsString(thExercise)
            ll += this.getMechanicsTypeAsString(thExercise)
            ll += this.getTypeAsString(thExercise)
            ll += this.getLevelAsString(thExercise)
        }
        thExercise.lastUsageTime
            ?.takeIf { time -> time > 0 }
            ?.let { time -> ll += time.toHumanDate(context) }
        return ll.joinToString(" • ")
    }

    override fun getOtherMusclesAsString(thExercise: ThExercise): String? {
        var res: String? = null
        thExercise.otherMuscles?.let {
            // Ids are separated by ";"; empty parts are skipped. A non-numeric part throws
            // NumberFormatException.
            val ids = it.split(";").filter { id -> id.isNotEmpty() }
            for (id in ids) {
                // Each id is looked up in the locale's muscle titles and appended with ", ", so
                // "3;;8" gives the titles of 3 and 8 separated by a comma; no ids gives null.
                val muscleName = muscleMap[id.toInt()]

                res = if (res == null) muscleName else "$res, $muscleName"
            }
        }
        return res
    }

    override fun getOtherMusclesAsList(thExercise: ThExercise): List<Int> {
        val list = ArrayList<Int>()
        thExercise.otherMuscles?.let {
            // Same ";" parsing as getOtherMusclesAsString, but returns the ids as numbers, in
            // order and including duplicates.
            it.split(";").filter { muscleIdStr -> muscleIdStr.isNotEmpty() }
                .forEach { muscleIdStr -> list += muscleIdStr.toInt() }
        }
        return list
    }

    override fun getMainMuscleWorkedAsString(thExercise: ThExercise): String? {
        // These getters return null when the field is null or the id is missing from the resource
        // arrays.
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

    override fun getGuideAsString(thExercise: ThExercise): String? {
        // Built-in guides come from a resource found by name, for example "res_thExGuide12" for id
        // 12; user exercises return their stored text.
        return if (thExercise.isAddedByUser)
            thExercise.guide
        else
            ("res_thExGuide" + thExercise.id).findInRes(resRepo.res)
    }

    override fun getGlobalStep(singleMeasure: Int, destUnit: Int?): Float {
        // Each measure code has its own preference key, default value and source unit code, and
        // UnitHelper converts the value to destUnit. Measure 2 divides the stored value by 60, so
        // a stored 90 gives 1.5 with no source unit; any other code gives 1 with no unit.
        val (step, unit) = when (singleMeasure) {
            1 -> {
                val step = prefRepo.getFloat("defaultWeightStep", 2.5f)
                step to 1
            }

            2 -> {
                val step = prefRepo.getFloat("defaultTimeStep2", 60f) / 60f // minutes
                step to null
            }

            3 -> {
                val step = prefRepo.getFloat("defaultDistanceStep", 100f)
                step to 12
            }

            5 -> {
                val step = prefRepo.getFloat("defaultWeightLbStep", 1f)
                step to 3
            }

            6 -> {
                val step = prefRepo.getFloat("defaultDistanceMiStep", 0.25f)
                step to 15
            }

            else -> {
                1f to null
            }
        }
        return UnitHelper.convert(step, unit, destUnit)
    }

    override fun getStep(thExerciseId: Long, singleMeasure: Int, destUnit: Int?): Float {
        // A step saved for this exercise and measure takes priority; otherwise the global default
        // for the measure is used.
        return getIndividualStep(thExerciseId, singleMeasure, destUnit)
            ?: getGlobalStep(singleMeasure, destUnit)
    }

    override suspend fun getNotExistImages(images: List<String>): List<String>? {
        // The server's image list is returned only when the response reports success; request
        // errors and unsuccessful responses both give null.
        return kotlin.runCatching { gymupApi.getNotExistImages(images) }
            .getOrNull()
            .takeIf { it?.success == true }
            ?.images
    }

    override suspend fun uploadThExerciseImage(file: File, customName: String?): Boolean {
        val response = kotlin.runCatching {
            // The file is sent as the multipart field "file", named customName when given and the
            // file's own name otherwise; any exception results in false.
            val body = file.asRequestBody()
            val part =
                MultipartBody.Part.createFormData("file", customName ?: file.name, body)
            gymupApi.uploadThExerciseImage(part)
        }
            .getOrNull()
        return response?.success == true
    }

    override suspend fun shareThExercise(thExercise: ThExercise, images: List<String>): String? {
        // A null guid or a null best name throws here, outside the runCatching below, so that
        // failure reaches the caller instead of becoming null.
        val request = UploadThExerciseRequest(
            instId = profileRepo.getInstId(),
            guid = thExercise.guid!!,
            name = thExercise.getBestName()!!,
            otherMuscles = thExercise.otherMuscles,
            mainMuscleWorked = thExercise.mainMuscleWorked,
            mechanicsType = thExercise.mechanicsType,
            type = thExercise.type,
            equipment = thExercise.equipment,
            force = thExercise.force,
            level = thExercise.level,
            guide = thExercise.guide,
            comment = thExercise.comment,
            images = images,
        )

        // Returns the shared URL only on a successful response; request errors give null.
        val response = kotlin.runCatching { gymupApi.uploadThExercise(request) }
            .getOrNull()
        return response?.takeIf { it.success == true }
            ?.url
    }

    override suspend fun downloadThExercise(guid: String): SharedThExercise? {
        // Request errors and unsuccessful responses give null; otherwise the shared exercise from
        // the response is returned.
        val response = kotlin.runCatching { gymupApi.getThExercise(guid) }
            .getOrNull()
        return response?.takeIf { it.success == true }
            ?.sharedThExercise
    }

    // todo to resRepo
    private fun createMapByRes(idsRes: Int, titlesRes: Int): HashMap<Int, String> {
        // Ids and titles are paired by position: ids [4, 9] with titles [A, B] give 4 to A and 9
        // to B. A titles array shorter than the ids array throws an index error; a duplicate id
        // keeps the later title.
        val res = HashMap<Int, String>()
        val ids = resRepo.res.getIntArray(idsRes)
        val titles = resRepo.res.getStringArray(titlesRes)
        var i = 0
        for (id in ids) {
            res[id] = titles[i++]
        }
        return res
    }

    private fun getBestInnerThumbFromAssets(thExercise: ThExercise): Bitmap? {
        // Falls back to the last numbered asset image when no best thumbnail exists; with three
        // images that is number 3.
        var thumbBmp = getBestInnerThumb(thExercise)
        if (thumbBmp == null) {
            val imagesAmount = getAssetsImagesAmount(
                thExercise
            )
            if (imagesAmount > 0) {
                thumbBmp = getInnerThumbFromAssets(
                    thExercise,
                    imagesAmount
                ) // last img
            }
        }
        return thumbBmp
    }

    private fun getBestInnerThumb(thExercise: ThExercise): Bitmap? {
        var bestInnerThumb: Bitmap? = null

        val assetsListSelected = when (getInnerImageType(thExercise)) {
            InnerImageType.MAN2_SANYA -> assetsListMan2
            InnerImageType.MAN3_DENIS -> assetsListMan3
            InnerImageType.MAN4_JOHN -> assetsListMan4
            else -> return null
        }

        // The name is checked against the folder listing before loading, so a missing best image
        // costs no asset open.
        if (assetsListSelected.contains(
                getInnerThumbNameBest(
                    thExercise
                )
            )
        ) {
            bestInnerThumb = getInnerThumbFromAssets(
                thExercise,
                0
            )
        }

        return bestInnerThumb
    }

    private fun getInnerThumbName(thExercise: ThExercise, num: Int): String {
        // The id is zero-padded to three digits: id 7 and number 1 give 007_1.jpg, while id 1234
        // gives 1234_1.jpg.
        return "%03d_%d.jpg".format(thExercise.id, num)
    }

    private fun toThExerciseSt(thExercise: ThExercise): ThExerciseSt {
        // customName is stored as name and comment as userComment; the photo objects and the
        // detected image type are not stored, only the photosIds string.
        return ThExerciseSt(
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
    }

    private fun toThExercise(st: ThExerciseSt): ThExercise {
        // Only built-in exercises get a resource name, looked up as "res_thExName" plus the id.
        val resDefName =
            if (st.isAddedByUser) {
                null
            } else {
                resRepo.findStr("res_thExName" + st.id)
            }
        val photos = mutableListOf<ThExPhoto>()
        // Each ";"-separated guid becomes a ThExPhoto, which is the reverse of the joining done in
        // add and saveThExercise.
        st.photosIds
            ?.split(";")
            ?.forEach { thExPhotoId -> photos.add(ThExPhoto(thExPhotoId)) }

        return ThExercise(
            id = st.id,
            customName = st.name,
            guide = st.guide,
            mainMuscleWorked = st.mainMuscleWorked,
            otherMuscles = st.otherMuscles,
            mechanicsType = st.mechanicsType,
            type = st.type,
            equipment = st.equipment,
            force = st.force,
            level = st.level,
            alternativeExercises = st.alternativeExercises,
            videoUrl = st.videoUrl,
            isAddedByUser = st.isAddedByUser,
            isFavorite = st.isFavorite,
            comment = st.userComment,
            lastUsageTime = st.lastUsageTime,
            photosIds = st.photosIds,
            archTime = st.archTime,
            guid = st.guid,
            color = st.color,
            photos = photos,
            innerImageType = null,
            resName = resDefName
        )
            .also {
                // Every conversion replaces the cached object for this id, so any read through
                // storage also refreshes the cache.
                cachedThExercises[it.id] = it
            }
    }
}
