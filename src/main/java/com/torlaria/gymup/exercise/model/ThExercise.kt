/*
 * Models one exercise row of the th_exercise table. The row is loaded from a cursor, written back
 * with save(), and its built-in name and guide are resolved from app resources by id. It gathers
 * images from several sources: bundled assets in a man2 or man3 folder (detected per exercise),
 * inner images downloaded and cached on the SD card, user-replaced images in numbered slots 1 to
 * 4, and a list of ThExPhoto GUIDs. Decoded bitmaps are cached per instance in four maps keyed by
 * image number. Changes are reported through ThExerciseManager.registerThExerciseChanged.
 * Per-exercise step settings live in exIndividualSettings and fall back to global preferences.
 */
package com.torlaria.gymup.exercise.model

import a.AccessChecker
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.res.ResourcesCompat
import com.torlaria.app_wear.common.UnitHelper
import com.torlaria.gymup.R
import com.torlaria.gymup.app_user.model.GeneralApi
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.DbManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.Postable
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.StorageHelper
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.appcore.utils.findInRes
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.exercise.model.image.ThExImage
import com.torlaria.gymup.exercise.model.image.ThExPhoto
import com.torlaria.gymup.muscle_analyzer.model.MusclesHelper
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.usecase.AddPostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.DeletePostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.GetPostsUseCase
import com.torlaria.gymup.feature.post.domain.usecase.UpdatePostUseCase
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections

/**
 * Numeric fields use -1 for "not set". For example, getMuscleSchemeSync skips mainMuscleWorked
 * when it is -1, and getLastUsageTime treats -1 as "not yet looked up".
 */
class ThExercise() : Postable {
    @JvmField
    var alternativeExercises: String? = null
    @JvmField
    var comment: String? = null
    /**
     * Read from the "name" column. When it is non-null, bestName uses it in place of the resource
     * name.
     */
    var customName: String? = null
    @JvmField
    var dbPhoto: ByteArray? = null
    @JvmField
    var guide: String? = null
    @JvmField
    var isFavorite = false
    /**
     * Cache filled lazily by innerName.
     */
    private var mInnerName: String? = null
    @JvmField
    var otherMuscles: String? = null
    /**
     * Appended to NEW_PHOTOS_DIR in photoSdPath, which bestThumb uses when extracting the legacy
     * photo.
     */
    @JvmField
    var photoNameOnSD: String? = null
    /**
     * Raw "photos" column value as read. save() ignores it and writes photosAsStr, which is
     * rebuilt from thExPhotos.
     */
    private var photosStr: String? = null
    @JvmField
    var videoUrl: String? = null
    /**
     * Stays -1 when _id is null. It is part of every image file name and every SQL condition
     * below.
     */
    @JvmField
    var id: Long = -1L
    @JvmField
    var isAddedByUser = true
    @JvmField
    var mainMuscleWorked = -1
    @JvmField
    var mechanicsType = -1
    @JvmField
    var type = -1
    @JvmField
    var equipment = -1
    @JvmField
    var force = -1
    @JvmField
    var level = -1
    @JvmField
    var lastUsageTime: Long = -1L
    /**
     * Built in init from the semicolon-separated GUID list. Its order is the order persisted by
     * save().
     */
    @JvmField
    var thExPhotos: MutableList<ThExPhoto> = ArrayList()
    /**
     * Bitmap caches keyed by image number. The custom maps are cleared whenever slot files are
     * renamed or swapped, because each number then points to a different file.
     */
    private val innerImages: MutableMap<Int, Bitmap> = HashMap()
    private val innerThumbs: MutableMap<Int, Bitmap> = HashMap()
    private val customImages: MutableMap<Int, Bitmap> = HashMap()
    private val customThumbs: MutableMap<Int, Bitmap> = HashMap()
    private val app: GymupApp = GymupApp.get()
    /**
     * Holds -1 until innerImageType first resolves it to one of the INNER_IMAGE_TYPE constants.
     */
    private var mInnerImageType = -1

    @Throws(NoEntityException::class)
    constructor(thExerciseId: Long) : this() {
        // Fetches the row by id. If there is no row, the cursor is closed before NoEntityException
        // is thrown, so nothing leaks on either path.
        val c = DbManager.db.rawQuery("SELECT * FROM th_exercise WHERE _id = $thExerciseId;", null)
        if (!c.moveToFirst()) {
            c.close()
            throw NoEntityException()
        }
        init(c)
        c.close()
    }

    /**
     * Reads whatever row the cursor is on. The caller must position the cursor beforehand and
     * close it afterwards.
     */
    constructor(c: Cursor) : this() {
        init(c)
    }

    private fun init(c: Cursor) {
        // Unlike the MyLib getters, getColumnIndexOrThrow requires an _id column in the cursor.
        // Without one it throws IllegalArgumentException.
        id = if (c.isNull(c.getColumnIndexOrThrow("_id"))) -1L else c.getLong(c.getColumnIndexOrThrow("_id"))
        isAddedByUser = MyLib.getBooleanSafe(c, "isAddedByUser")
        customName = MyLib.getStringSafe(c, "name")
        mainMuscleWorked = MyLib.getIntSafe(c, "mainMuscleWorked")
        otherMuscles = MyLib.getStringSafe(c, "otherMuscles")
        mechanicsType = MyLib.getIntSafe(c, "mechanicsType")
        type = MyLib.getIntSafe(c, "type")
        equipment = MyLib.getIntSafe(c, "equipment")
        force = MyLib.getIntSafe(c, "force")
        level = MyLib.getIntSafe(c, "level")
        guide = MyLib.getStringSafe(c, "guide")
        alternativeExercises = MyLib.getStringSafe(c, "alternativeExercises")
        videoUrl = MyLib.getStringSafe(c, "videoUrl")
        isFavorite = MyLib.getBooleanSafe(c, "isFavorite")
        // The "photo" column is also required here, and a SQL NULL maps to a null dbPhoto.
        dbPhoto = if (c.isNull(c.getColumnIndexOrThrow("photo"))) null else c.getBlob(c.getColumnIndexOrThrow("photo"))
        photoNameOnSD = MyLib.getStringSafe(c, "photoNameOnSD")
        comment = MyLib.getStringSafe(c, "userComment")
        lastUsageTime = MyLib.getLongSafe(c, "lastUsageTime")
        val photos = MyLib.getStringSafe(c, "photos")
        photosStr = photos
        // Each GUID becomes one ThExPhoto. For example, "a1;b2" yields two photos in that order.
        if (photos != null) {
            for (guid in photos.split(";".toRegex()).toTypedArray()) {
                thExPhotos.add(ThExPhoto(guid))
            }
        }
    }

    /**
     * Looks up a resource named from the id, so id 12 gives "res_thExName12". A null result is not
     * cached, so the lookup is repeated on later calls.
     */
    val innerName: String?
        get() {
            if (mInnerName == null) {
                mInnerName = "res_thExName$id".findInRes(app)
            }
            return mInnerName
        }

    val bestName: String?
        get() = customName ?: innerName

    /**
     * Parses otherMuscles as ids separated by ";" and joins their names with ", ". For example,
     * "3;7" gives the name of 3 followed by the name of 7. A piece that is not a number makes
     * toInt throw NumberFormatException.
     */
    val otherMusclesAsString: String?
        get() {
            val muscles = otherMuscles
            var result: String? = null
            if (muscles != null) {
                for (muscleId in muscles.split(";".toRegex()).toTypedArray()) {
                    val muscleName = ThExerciseManager.getMuscleMap()[muscleId.toInt()]
                    result = if (result == null) muscleName else "$result, $muscleName"
                }
            }
            return result
        }

    /**
     * Same parsing as otherMusclesAsString, but it returns raw ids. A null otherMuscles gives an
     * empty list.
     */
    val otherMusclesAsList: List<Int>
        get() {
            val list: MutableList<Int> = ArrayList()
            val muscles = otherMuscles
            if (muscles != null) {
                for (muscleId in muscles.split(";".toRegex()).toTypedArray()) {
                    list.add(muscleId.toInt())
                }
            }
            return list
        }

    /**
     * The display strings below come from ThExerciseManager lookup maps. A key that has no entry,
     * such as -1, yields null.
     */
    val mainMuscleWorkedAsString: String?
        get() = ThExerciseManager.getMuscleMap()[mainMuscleWorked]

    val mechanicsTypeAsString: String?
        get() = ThExerciseManager.getMechanicsTypeMap()[mechanicsType]

    val typeAsString: String?
        get() = ThExerciseManager.getTypeMap()[type]

    val equipmentAsString: String?
        get() = ThExerciseManager.getEquipmentMap()[equipment]

    val forceAsString: String?
        get() = ThExerciseManager.getForceMap()[force]

    val levelAsString: String?
        get() = ThExerciseManager.getLevelMap()[level]

    /**
     * User-added exercises carry their own guide text. Built-in ones fetch it by resource name,
     * e.g. "res_thExGuide12".
     */
    val guideAsString: String?
        get() = if (isAddedByUser) guide else "res_thExGuide$id".findInRes(app)

    /**
     * Always writes the user-editable columns (name, favourite, comment, last usage). Catalogue
     * columns are written only for user-added exercises, so built-in definitions are never
     * overwritten. The update is keyed by _id and is followed by a change notification.
     */
    fun save() {
        val values = ContentValues()
        MyLib.putValueOrNull(values, "name", customName)
        MyLib.putValueOrNull(values, "isFavorite", isFavorite)
        MyLib.putValueOrNull(values, "userComment", comment)
        MyLib.putValueOrNull(values, "lastUsageTime", lastUsageTime)
        if (isAddedByUser) {
            MyLib.putValueOrNull(values, "photoNameOnSD", photoNameOnSD)
            MyLib.putValueOrNull(values, "mainMuscleWorked", mainMuscleWorked)
            MyLib.putValueOrNull(values, "otherMuscles", otherMuscles)
            MyLib.putValueOrNull(values, "mechanicsType", mechanicsType)
            MyLib.putValueOrNull(values, "type", type)
            MyLib.putValueOrNull(values, "equipment", equipment)
            MyLib.putValueOrNull(values, "force", force)
            MyLib.putValueOrNull(values, "level", level)
            MyLib.putValueOrNull(values, "guide", guide)
            MyLib.putValueOrNull(values, "photo", dbPhoto)
            // Rebuilt from thExPhotos rather than photosStr, so reordering or adding photos
            // persists here.
            MyLib.putValueOrNull(values, "photos", photosAsStr)
        }
        DbManager.db.update("th_exercise", values, "_id=$id", null)
        ThExerciseManager.registerThExerciseChanged(id)
    }

    /**
     * Joins the GUIDs with ";", so photos [a, b, c] become "a;b;c". An empty list returns null
     * rather than an empty string.
     */
    val photosAsStr: String?
        get() {
            var result: String? = null
            for (photo in thExPhotos) {
                if (result == null) {
                    result = photo.guid
                    continue
                }
                result = result + ";" + photo.guid
            }
            return result
        }

    /**
     * The folder depends on the detected inner image type, and INNER_IMAGE_TYPE_NO gives null. The
     * id is not padded here, so id 7, image 2 becomes "7_2.jpg".
     */
    fun getInnerImageSdPath(num: Int): String? {
        val dir = when (innerImageType) {
            INNER_IMAGE_TYPE_MAN2 -> StorageHelper.NEW_IMAGES_MAN2_DIR
            INNER_IMAGE_TYPE_MAN3 -> StorageHelper.NEW_IMAGES_MAN3_DIR
            else -> return null
        }
        return String.format("%s/%d_%d.jpg", dir, id, num)
    }

    /**
     * Custom slot files pad the id to three digits, so id 7, slot 2 becomes "007_2.jpg". The JPEG
     * and GIF variants share this base name in NEW_PHOTOS_DIR.
     */
    fun getCustomImageSdPath(num: Int): String {
        return String.format("%s/%03d_%d.jpg", StorageHelper.NEW_PHOTOS_DIR, id, num)
    }

    fun getCustomImageSdPathForGif(num: Int): String {
        return String.format("%s/%03d_%d.gif", StorageHelper.NEW_PHOTOS_DIR, id, num)
    }

    /**
     * The thumbnail uses the same file name as the JPEG original but lives in
     * NEW_PHOTOS_THUMB_DIR.
     */
    fun getCustomThumbSdPath(num: Int): String {
        return String.format("%s/%03d_%d.jpg", StorageHelper.NEW_PHOTOS_THUMB_DIR, id, num)
    }

    val photoSdPath: String
        get() = String.format("%s/%s", StorageHelper.NEW_PHOTOS_DIR, photoNameOnSD)

    /**
     * Asset file name searched in the man2 and man3 lists, e.g. "007_1.jpg" for id 7, image 1.
     */
    private fun getInnerThumbName(num: Int): String {
        return String.format("%03d_%d.jpg", id, num)
    }

    /**
     * Preview asset name, e.g. "007_preview.jpg"; getInnerThumbFromAssets reaches it with num 0.
     */
    private val innerThumbNameBest: String
        get() = String.format("%03d_preview.jpg", id)

    fun deleteInnerImageFromSD(num: Int) {
        // Without an inner image type there is no file to delete, so the method returns with no
        // cache change or notification.
        val innerImageSdPath = getInnerImageSdPath(num) ?: return
        File(innerImageSdPath).delete()
        innerImages.remove(num)
        ThExerciseManager.registerThExerciseChanged(id)
    }

    /**
     * Removes all three files of one slot and its cache entries, but leaves later slots where they
     * are.
     */
    private fun deleteCustomImageFromSd(num: Int) {
        File(getCustomImageSdPathForGif(num)).delete()
        File(getCustomImageSdPath(num)).delete()
        customImages.remove(num)
        File(getCustomThumbSdPath(num)).delete()
        customThumbs.remove(num)
        ThExerciseManager.registerThExerciseChanged(id)
    }

    // Deletes the image and shifts the following ones one position down
    fun deleteCustomImageFromSdSmart(num: Int) {
        // Both caches are cleared up front because renumbering makes every cached slot number
        // stale.
        customThumbs.clear()
        customImages.clear()
        deleteCustomImageFromSd(num)
        var i = num
        // Renames slots num+1 to 4 one position down. For example, deleting slot 2 moves 3 to 2
        // and 4 to 3, and leaves slot 4 empty. The upper bound of 5 matches the four slots counted
        // by customImageAndThumbsAmount.
        while (++i < 5) {
            val thumbFile = File(getCustomThumbSdPath(i))
            if (thumbFile.exists()) {
                thumbFile.renameTo(File(getCustomThumbSdPath(i - 1)))
            }
            val imageFile = File(getCustomImageSdPath(i))
            if (imageFile.exists()) {
                imageFile.renameTo(File(getCustomImageSdPath(i - 1)))
            }
            val gifFile = File(getCustomImageSdPathForGif(i))
            if (gifFile.exists()) {
                gifFile.renameTo(File(getCustomImageSdPathForGif(i - 1)))
            }
        }
    }

    @Throws(IOException::class)
    fun getInnerImageFromServer(currNum: Int): Bitmap? {
        // The memory cache is shared with getInnerImageFromSD, so a bitmap loaded from either
        // source serves both.
        val cached = innerImages[currNum]
        if (cached != null) {
            return cached
        }
        // Any type other than MAN3, including NO, requests the man2 folder. For example, id 7,
        // image 2 fetches "<backend>/imgs/man2/007_2.jpg".
        val dir = if (innerImageType == INNER_IMAGE_TYPE_MAN3) "man3" else "man2"
        val url = String.format(ConfigManager.backend + "/imgs/%s/%03d_%d.jpg", dir, id, currNum)
        val bitmap = GeneralApi.getBitmapByUrlSync(url)
        if (bitmap != null) {
            innerImages[currNum] = bitmap
            if (StorageHelper.isSdMounted()) {
                try {
                    // Saves the download as a full-quality JPEG at the SD path that
                    // getInnerImageFromSD reads. When there is no SD path, the bitmap is returned
                    // without being written.
                    FileOutputStream(getInnerImageSdPath(currNum) ?: return bitmap).use { stream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    }
                } catch (e: FileNotFoundException) {
                    // Only FileNotFoundException is caught. Other IOExceptions from writing
                    // propagate to the caller, as the throws clause declares.
                    Timber.e(e)
                }
            }
        }
        return bitmap
    }

    /**
     * Picks one thumbnail by priority. User exercises use the legacy db photo, then the first
     * ThExPhoto thumb. Built-in ones try custom slot 1 first or bundled assets first, depending on
     * the isCustomThumbAsPreview preference. If nothing is found, the ic_no_image drawable is
     * returned.
     */
    val bestThumb: Drawable?
        get() {
            var bitmap: Bitmap?
            if (isAddedByUser) {
                val photoBytes = dbPhoto
                bitmap = null
                if (photoBytes != null) {
                    bitmap = MediaHelper.getBitmapSmart(photoBytes, photoBytes.size)
                    // Move the legacy photo stored in the db to a separate photo file
                    if (StorageHelper.isSdMounted() && !photoExtractedIds.contains(id)) {
                        val photo = ThExPhoto()
                        // Tries to save the original from photoSdPath first. setThumbAndSave with
                        // the decoded bitmap runs only when that returns false.
                        if (photo.setOriginAndSave(photoSdPath) || photo.setThumbAndSave(bitmap)) {
                            photoExtractedIds.add(id)
                            thExPhotos.add(photo)
                            dbPhoto = null
                            photoNameOnSD = null
                            // save() writes the new photos column and the cleared photo fields,
                            // since this branch runs only for user-added exercises.
                            save()
                        }
                    }
                }
                if (bitmap == null && thExPhotos.size > 0) {
                    bitmap = thExPhotos[0].thumb
                }
            } else if (PrefManager.get().isCustomThumbAsPreview) {
                bitmap = getCustomThumbFromSd(1)
                if (bitmap == null) {
                    bitmap = bestInnerThumbFromAssets
                }
            } else {
                bitmap = bestInnerThumbFromAssets
                if (bitmap == null) {
                    bitmap = getCustomThumbFromSd(1)
                }
            }
            return if (bitmap != null) BitmapDrawable(app.resources, bitmap)
            else ResourcesCompat.getDrawable(app.resources, R.drawable.ic_no_image, app.theme)
        }

    /**
     * Uses the preview asset if there is one, otherwise the highest-numbered asset thumb. For
     * example, with 007_1 to 007_3 and no preview, it returns image 3.
     */
    private val bestInnerThumbFromAssets: Bitmap?
        get() {
            var thumb = bestInnerThumb
            if (thumb == null) {
                val amount = assetsImagesAmount
                if (amount > 0) {
                    thumb = getInnerThumbFromAssets(amount)
                }
            }
            return thumb
        }

    private val bestInnerThumb: Bitmap?
        get() {
            val assetsList = when (innerImageType) {
                INNER_IMAGE_TYPE_MAN2 -> ThExerciseManager.assetsListMan2
                INNER_IMAGE_TYPE_MAN3 -> ThExerciseManager.assetsListMan3
                else -> return null
            }
            // num 0 selects innerThumbNameBest inside getInnerThumbFromAssets.
            return if (assetsList.contains(innerThumbNameBest)) getInnerThumbFromAssets(0) else null
        }

    /**
     * Serves from cache or reads the stored thumbnail, but only if the file exists and is under
     * 50000 bytes. Otherwise it rebuilds the thumbnail from the slot's original (GIF preferred
     * over JPEG): scaled with size 200, rotated using originPath, and written back as JPEG quality
     * 70, replacing any oversized file.
     */
    fun getCustomThumbFromSd(num: Int): Bitmap? {
        val cached = customThumbs[num]
        if (cached != null) {
            return cached
        }
        if (!StorageHelper.isSdMounted()) {
            return null
        }
        val customThumbSdPath = getCustomThumbSdPath(num)
        val file = File(customThumbSdPath)
        var bitmap: Bitmap? = null
        if (file.exists() && file.length() < 50000L) {
            bitmap = MediaHelper.getBitmapSmart(customThumbSdPath)
        } else {
            val originPath = getExistCustomImageOriginPath(num)
            if (originPath != null) {
                // If the original cannot be decoded, null is returned and nothing is cached.
                val origin = MediaHelper.getBitmapSmart(originPath) ?: return null
                val rotatedImg = MediaHelper.getRotatedImg(MediaHelper.getThumbnail(origin, 200), originPath)
                bitmap = rotatedImg
                try {
                    val stream = FileOutputStream(file)
                    rotatedImg?.compress(Bitmap.CompressFormat.JPEG, 70, stream)
                    stream.flush()
                    stream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (bitmap != null) {
            customThumbs[num] = bitmap
        }
        return bitmap
    }

    /**
     * Reads only the JPEG variant of the slot, decoded with a 1280 by 720 bound and then rotated.
     * Null results are not cached, so a missing file is checked again on each call.
     */
    fun getCustomImageFromSd(num: Int): Bitmap? {
        var bitmap = customImages[num]
        if (bitmap == null && StorageHelper.isSdMounted()) {
            val customImageSdPath = getCustomImageSdPath(num)
            if (File(customImageSdPath).exists()) {
                bitmap = MediaHelper.decodeSampledBitmapFromSD(customImageSdPath, 1280, 720)?.let {
                    MediaHelper.getRotatedImg(it, customImageSdPath)
                }
            }
            if (bitmap != null) {
                customImages[num] = bitmap
            }
        }
        return bitmap
    }

    // num == 0 stands for the preview image
    fun getInnerThumbFromAssets(num: Int): Bitmap? {
        var bitmap = innerThumbs[num]
        if (bitmap == null) {
            val dir = when (innerImageType) {
                INNER_IMAGE_TYPE_MAN2 -> "man2"
                INNER_IMAGE_TYPE_MAN3 -> "man3"
                else -> return null
            }
            val fileName = if (num == 0) innerThumbNameBest else getInnerThumbName(num)
            val resultPath = String.format("th_exercises/%s/%s", dir, fileName)
            try {
                val stream = app.assets.open(resultPath)
                bitmap = MediaHelper.getBitmapSmart(stream)
            } catch (e: Exception) {
                Timber.e(e)
            }
            if (bitmap != null) {
                innerThumbs[num] = bitmap
            }
        }
        return bitmap
    }

    /**
     * Counts consecutive asset images starting at 1. With 007_1 and 007_2 present and 007_3
     * missing, the result is 2, and any image after a gap is not counted.
     */
    val assetsImagesAmount: Int
        get() {
            val assetsList = when (innerImageType) {
                INNER_IMAGE_TYPE_MAN2 -> ThExerciseManager.assetsListMan2
                INNER_IMAGE_TYPE_MAN3 -> ThExerciseManager.assetsListMan3
                else -> return 0
            }
            var i = 1
            while (assetsList.contains(getInnerThumbName(i))) {
                i++
            }
            return i - 1
        }

    /**
     * Reads the copy that getInnerImageFromServer wrote. A null path (no inner image type) or a
     * missing file yields null.
     */
    fun getInnerImageFromSD(num: Int): Bitmap? {
        var bitmap = innerImages[num]
        if (bitmap == null && StorageHelper.isSdMounted()) {
            bitmap = getInnerImageSdPath(num)?.let { MediaHelper.getBitmapSmart(it) }
            if (bitmap != null) {
                innerImages[num] = bitmap
            }
        }
        return bitmap
    }

    // -1 means that no individual step is saved for the exercise
    fun getStep(singleMeasure: Int, destUnit: Int): Float {
        val individualStep = getIndividualStep(singleMeasure, destUnit)
        // -1.0f is compared exactly. It is the sentinel that getIndividualStep returns when no row
        // exists.
        return if (individualStep == -1.0f) getGlobalStep(singleMeasure, destUnit) else individualStep
    }

    /**
     * Takes the preference default for the measure and converts it from the unit it is stored in
     * to destUnit. Time and unknown measures pass unit -1. Imperial weight keeps the initial LB
     * unit.
     */
    fun getGlobalStep(singleMeasure: Int, destUnit: Int): Float {
        var unit = UnitHelper.UNIT_WEIGHT_LB
        var step = 1.0f
        when (singleMeasure) {
            Exercise.MEASURE_WEIGHT_METRIC -> {
                step = PrefManager.get().getFloat("defaultWeightStep", 2.5f)
                unit = UnitHelper.UNIT_WEIGHT_KG
            }
            Exercise.MEASURE_TIME -> {
                // The preference value is divided by 60, so the default of 60 becomes a step of
                // 1.0.
                step = PrefManager.get().getFloat("defaultTimeStep2", 60.0f) / 60.0f
                unit = -1
            }
            Exercise.MEASURE_DISTANCE_METRIC -> {
                step = PrefManager.get().getFloat("defaultDistanceStep", 100.0f)
                unit = UnitHelper.UNIT_DISTANCE_M
            }
            Exercise.MEASURE_WEIGHT_IMPERIAL -> step = PrefManager.get().getFloat("defaultWeightLbStep", 1.0f)
            Exercise.MEASURE_DISTANCE_IMPERIAL -> {
                step = PrefManager.get().getFloat("defaultDistanceMiStep", 0.25f)
                unit = UnitHelper.UNIT_DISTANCE_MI
            }
            else -> unit = -1
        }
        return UnitHelper.convert(step, unit, destUnit)
    }

    /**
     * Looks up the row for this exercise and measure with a non-null step. The stored value is
     * taken as kg, km, lb or mi depending on the measure, and is then converted to destUnit.
     */
    fun getIndividualStep(singleMeasure: Int, destUnit: Int): Float {
        val c = DbManager.db.rawQuery(
            "SELECT step FROM exIndividualSettings WHERE step IS NOT NULL AND th_exercise_id=" + id +
                    " AND measure=" + singleMeasure + ";", null
        )
        val step = if (c.moveToFirst()) c.getFloat(c.getColumnIndexOrThrow("step")) else -1.0f
        c.close()
        val unit = when (singleMeasure) {
            Exercise.MEASURE_WEIGHT_METRIC -> UnitHelper.UNIT_WEIGHT_KG
            Exercise.MEASURE_DISTANCE_METRIC -> UnitHelper.UNIT_DISTANCE_KM
            Exercise.MEASURE_WEIGHT_IMPERIAL -> UnitHelper.UNIT_WEIGHT_LB
            Exercise.MEASURE_DISTANCE_IMPERIAL -> UnitHelper.UNIT_DISTANCE_MI
            else -> -1
        }
        // The sentinel is returned unconverted so that getStep can recognise it.
        return if (step == -1.0f) step else UnitHelper.convert(step, unit, destUnit)
    }

    /**
     * Upserts by (th_exercise_id, measure): it counts the existing rows, then inserts or updates.
     * The step is stored exactly as passed, and getIndividualStep later reads it in the measure's
     * fixed unit.
     */
    fun saveStep(singleMeasure: Int, step: Float) {
        val values = ContentValues()
        values.put("step", step)
        values.put("measure", singleMeasure)
        values.put("th_exercise_id", id)
        val c = DbManager.db.rawQuery(
            "SELECT * FROM exIndividualSettings WHERE th_exercise_id=" + id + " AND measure=" +
                    singleMeasure + ";", null
        )
        if (c.count == 0) {
            DbManager.db.insert("exIndividualSettings", null, values)
        } else {
            DbManager.db.update(
                "exIndividualSettings", values, "th_exercise_id=$id AND measure=$singleMeasure", null
            )
        }
        c.close()
    }

    /**
     * Deleting the row makes getStep fall back to getGlobalStep for this measure.
     */
    fun resetStep(singleMeasure: Int) {
        DbManager.db.execSQL(
            "DELETE FROM exIndividualSettings WHERE th_exercise_id=" + id + " AND measure=" + singleMeasure + ";"
        )
    }

    /**
     * Counts consecutive occupied slots from 1 to 4, where a slot is occupied if its thumbnail,
     * JPEG or GIF exists. Counting stops at the first empty slot, so slots 1 and 3 filled give 1.
     */
    val customImageAndThumbsAmount: Int
        get() {
            var amount = 0
            var num = 1
            while (num < 5 && (StorageHelper.isFileExists(getCustomThumbSdPath(num))
                        || StorageHelper.isFileExists(getCustomImageSdPath(num))
                        || StorageHelper.isFileExists(getCustomImageSdPathForGif(num)))
            ) {
                amount++
                num++
            }
            return amount
        }

    /**
     * Joins the parts with " • ". User exercises show a fixed message instead of catalogue
     * attributes. The date is added only for a positive last-usage time, and reading it may query
     * and write the database.
     */
    fun getMainInfo(isShowMuscle: Boolean): String {
        val parts: MutableList<String?> = ArrayList()
        if (isAddedByUser) {
            parts.add(app.getString(R.string.exercise_user_msg))
        } else {
            if (isShowMuscle) {
                parts.add(mainMuscleWorkedAsString)
            }
            parts.add(mechanicsTypeAsString)
            parts.add(typeAsString)
            parts.add(levelAsString)
        }
        if (getLastUsageTime() > 0L) {
            parts.add(DateUtils.getMyDate1(app, getLastUsageTime()))
        }
        return TextUtils.join(" \u2022 ", parts)
    }

    /**
     * Resolves lazily. When the value is -1, it takes the latest finishDateTime of workouts with
     * this th_exercise_id, or 0 if there are none, and persists it. The next call then skips the
     * query.
     */
    fun getLastUsageTime(): Long {
        if (lastUsageTime == -1L) {
            val c = DbManager.db.rawQuery(
                "SELECT finishDateTime FROM workout WHERE finishDateTime = (SELECT MAX(finishDateTime) FROM workout WHERE th_exercise_id = " +
                        id + ");", null
            )
            setLastUsageTime(if (c.moveToFirst()) c.getLong(0) else 0L)
            c.close()
        }
        return lastUsageTime
    }

    /**
     * Writes only the lastUsageTime column straight away, without going through save(), and then
     * notifies listeners.
     */
    fun setLastUsageTime(lastUsageTime: Long) {
        this.lastUsageTime = lastUsageTime
        val values = ContentValues()
        values.put("lastUsageTime", this.lastUsageTime)
        DbManager.db.update("th_exercise", values, "_id=$id", null)
        ThExerciseManager.registerThExerciseChanged(id)
    }

    /**
     * Probes for image 1, e.g. "007_1.jpg", in the man3 list first and then the man2 list, so man3
     * wins if both contain it. The result, including NO, is cached in mInnerImageType.
     */
    private val innerImageType: Int
        get() {
            if (mInnerImageType == -1) {
                val innerThumbName = getInnerThumbName(1)
                mInnerImageType = when {
                    ThExerciseManager.assetsListMan3.contains(innerThumbName) -> INNER_IMAGE_TYPE_MAN3
                    ThExerciseManager.assetsListMan2.contains(innerThumbName) -> INNER_IMAGE_TYPE_MAN2
                    else -> INNER_IMAGE_TYPE_NO
                }
            }
            return mInnerImageType
        }

    suspend fun getMuscleSchemeSync(isLight: Boolean): Bitmap {
        val muscleScheme = MusclesHelper.MuscleScheme()
        // -1 means no main muscle, so nothing is added in that case.
        if (mainMuscleWorked != -1) {
            muscleScheme.mainMuscles.add(mainMuscleWorked)
        }
        muscleScheme.otherMuscles.addAll(otherMusclesAsList)
        return muscleScheme.getFilledBitmap(true, isLight)
    }

    /**
     * Collects slot thumbnails 1 to 4 up to the first missing one. Through getCustomThumbFromSd,
     * this may generate and write thumbnails from originals.
     */
    val replacedThumbsSmart: List<Bitmap>
        get() {
            val list: MutableList<Bitmap> = ArrayList()
            for (i in 1..4) {
                val thumb = getCustomThumbFromSd(i) ?: break
                list.add(thumb)
            }
            return list
        }

    /**
     * Same walk as replacedThumbsSmart. originSdPath stays null for a slot that has only a
     * thumbnail file.
     */
    val replacedImages: List<ThExImage>
        get() {
            val list: MutableList<ThExImage> = ArrayList()
            for (i in 1..4) {
                val image = ThExImage()
                image.thumbBitmap = getCustomThumbFromSd(i)
                if (image.thumbBitmap == null) {
                    break
                }
                image.originSdPath = getExistCustomImageOriginPath(i)
                list.add(image)
            }
            return list
        }

    /**
     * A GIF original takes precedence over a JPEG in the same slot.
     */
    private fun getExistCustomImageOriginPath(num: Int): String? {
        val gifPath = getCustomImageSdPathForGif(num)
        if (StorageHelper.isFileExists(gifPath)) {
            return gifPath
        }
        val imagePath = getCustomImageSdPath(num)
        return if (!StorageHelper.isFileExists(imagePath)) null else imagePath
    }

    /**
     * Falls back to the thumbnail file when the slot has no original.
     */
    fun getExistCustomImagePath(num: Int): String? {
        val originPath = getExistCustomImageOriginPath(num)
        if (originPath != null) {
            return originPath
        }
        val thumbPath = getCustomThumbSdPath(num)
        return if (!StorageHelper.isFileExists(thumbPath)) null else thumbPath
    }

    /**
     * Collects asset thumbnails 1 to 4 and stops at the first one that fails to load.
     */
    val innerThumbsSmart: List<Bitmap>
        get() {
            val list: MutableList<Bitmap> = ArrayList()
            for (i in 1..4) {
                val thumb = getInnerThumbFromAssets(i) ?: break
                list.add(thumb)
            }
            return list
        }

    fun saveReplacedImageFromUri(context: Context, selectedImageUri: Uri, destNum: Int): Boolean {
        val mimeType = context.contentResolver.getType(selectedImageUri)
        // The content resolver's MIME type selects the GIF path. Any other or unknown type is
        // stored at the JPEG path, overwriting that slot.
        val destPath = if (mimeType != null && mimeType == "image/gif") getCustomImageSdPathForGif(destNum)
        else getCustomImageSdPath(destNum)
        try {
            MyLib.saveFileFromUri(context, selectedImageUri, destPath)
        } catch (e: Exception) {
            Timber.e(e)
            // On a copy failure the method returns false before any notification, leaving state
            // unchanged apart from whatever the copy itself wrote.
            return false
        }
        ThExerciseManager.registerThExerciseChanged(id)
        return true
    }

    /**
     * Copies the picked file to a new ThExPhoto's origin path. The photo is only added to
     * thExPhotos in memory, so the photos column changes only on the next save().
     */
    fun savePhotoFromUri(context: Context, selectedImageUri: Uri): Boolean {
        val photo = ThExPhoto()
        val mimeType = context.contentResolver.getType(selectedImageUri)
        val destPath = if (mimeType != null && mimeType == "image/gif") photo.sdOriginPathForGif
        else photo.sdOriginPath
        try {
            MyLib.saveFileFromUri(context, selectedImageUri, destPath)
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }
        thExPhotos.add(photo)
        ThExerciseManager.registerThExerciseChanged(id)
        return true
    }

    /**
     * All three file kinds are swapped by name so that each slot stays consistent. The caches are
     * then cleared because slot numbers now point to different files.
     */
    fun swapCustomImages(fromNum: Int, toNum: Int) {
        StorageHelper.swapName(File(getCustomThumbSdPath(fromNum)), File(getCustomThumbSdPath(toNum)))
        StorageHelper.swapName(File(getCustomImageSdPath(fromNum)), File(getCustomImageSdPath(toNum)))
        StorageHelper.swapName(File(getCustomImageSdPathForGif(fromNum)), File(getCustomImageSdPathForGif(toNum)))
        customThumbs.clear()
        customImages.clear()
        ThExerciseManager.registerThExerciseChanged(id)
    }

    fun swapPhotos(fromPos: Int, toPos: Int) {
        if (fromPos < 0 || fromPos >= thExPhotos.size) {
            return
        }
        // Only fromPos is range-checked here. save() then rewrites the photos column in the new
        // order.
        Collections.swap(thExPhotos, fromPos, toPos)
        save()
        ThExerciseManager.registerThExerciseChanged(id)
    }

    @Throws(Exception::class)
    override suspend fun getPosts(): List<Post> {
        // Type code 2 and this id select the exercise's posts, matching getType.
        return KoinJavaComponent.get<GetPostsUseCase>(GetPostsUseCase::class.java).execute(2, id)
    }

    @Throws(Exception::class)
    override suspend fun addPost(post: Post): Boolean {
        return KoinJavaComponent.get<AddPostUseCase>(AddPostUseCase::class.java).execute(post)
    }

    @Throws(Exception::class)
    override suspend fun updatePost(post: Post): Boolean {
        return KoinJavaComponent.get<UpdatePostUseCase>(UpdatePostUseCase::class.java).execute(post)
    }

    @Throws(Exception::class)
    override suspend fun deletePost(postId: Long): Boolean {
        return KoinJavaComponent.get<DeletePostUseCase>(DeletePostUseCase::class.java).execute(postId)
    }

    override fun getId(): Long {
        return id
    }

    // Built-in exercises of level 3 are locked unless access is granted
    override fun isLocked(): Boolean {
        if (!isAddedByUser && level == 3) {
            if (AccessChecker.hasAccess()) {
                return false
            }
            // Without access, the config flag decides. User-added exercises and other levels fall
            // through to false below.
            return !ConfigManager.allowLockedThExercise
        }
        return false
    }

    /**
     * The same code 2 that getPosts passes to GetPostsUseCase.
     */
    override fun getType(): Int {
        return 2
    }

    /**
     * Values stored in mInnerImageType, where -1 means "not yet detected".
     */
    companion object {
        const val INNER_IMAGE_TYPE_MAN2 = 1
        const val INNER_IMAGE_TYPE_MAN3 = 2
        const val INNER_IMAGE_TYPE_NO = 3

        /**
         * Process-wide list of exercise ids whose legacy db photo bestThumb has already moved to a
         * photo file.
         */
        var photoExtractedIds: MutableList<Long> = ArrayList()
    }
}
