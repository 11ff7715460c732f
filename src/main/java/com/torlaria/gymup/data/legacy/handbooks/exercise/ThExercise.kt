package com.torlaria.gymup.data.legacy.handbooks.exercise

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
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.appcore.utils.findInRes
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.data.legacy.DbManager
import com.torlaria.gymup.data.legacy.NoEntityException
import com.torlaria.gymup.data.legacy.Postable
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.data.legacy.StorageHelper
import com.torlaria.gymup.data.legacy.handbooks.exercise.image.ThExImage
import com.torlaria.gymup.data.legacy.handbooks.exercise.image.ThExPhoto
import com.torlaria.gymup.data.legacy.muscle.MusclesHelper
import com.torlaria.gymup.app_user.model.GeneralApi
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.usecase.AddPostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.DeletePostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.GetPostsUseCase
import com.torlaria.gymup.feature.post.domain.usecase.UpdatePostUseCase

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections

import org.koin.java.KoinJavaComponent

import timber.log.Timber

/**
 * Class of th. exercise entity.
 * <br></br> 1) If th. exercise id is set during creating object, that object will be initialized from DB.
 *
 *
 * INNER_IMAGE_TYPE_MAN2 - inner images are in "assets/th_exercises/man2"
 */
class ThExercise : Postable {
    @JvmField
    var id = -1L
    @JvmField
    var isAddedByUser = true
    var customName: String? = null

    @JvmField
    var mainMuscleWorked = -1 // muscle id
    @JvmField
    var otherMuscles // muscle id's separated by ';'
            : String? = null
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
    var guide: String? = null
    @JvmField
    var alternativeExercises: String? = null
    @JvmField
    var videoUrl: String? = null
    @JvmField
    var isFavorite = false
    @JvmField
    var dbPhoto // embedded photo
            : ByteArray? = null
    @JvmField
    var photoNameOnSD // name of main photo on sd (stores in folder NEW_PHOTOS_DIR)
            : String? = null
    @JvmField
    var comment: String? = null
    @JvmField
    var lastUsageTime: Long = -1

    private var mPhotosStr // guids of ThExPhotos for this ThExercise separated by ';'
            : String? = null
    @JvmField
    var mThExPhotos: MutableList<ThExPhoto> = ArrayList()
    private val mInnerImages: MutableMap<Int, Bitmap> = HashMap() // cache for inner images
    private val mInnerThumbs: MutableMap<Int, Bitmap> = HashMap() // cache for inner thumbnails
    private val mCustomImages: MutableMap<Int, Bitmap> = HashMap() // cache for images added by user
    private val mCustomThumbs: MutableMap<Int, Bitmap> = HashMap() // cache for thumbs added by user

    private val mApp = GymupApp.get()
    private var mInnerImageType = -1
    private var mInnerName: String? = null

    /**
     * Creates ThExercise from DB. All ThExercise fields will be initialized.
     *
     * @param thExerciseId th exercise id.
     * @throws NoEntityException when entity with that id was absent
     */
    @Throws(NoEntityException::class)
    constructor(thExerciseId: Long) {
        // The cursor is closed on both paths. No matching row ends in NoEntityException.
        val c: Cursor = DbManager.getDb().rawQuery("SELECT * FROM th_exercise WHERE _id = $thExerciseId;", null)

        if (c.moveToFirst()) {
            init(c)
        } else {
            c.close()
            throw NoEntityException()
        }

        c.close()
    }

    constructor()

    constructor(c: Cursor) {
        init(c)
    }

    companion object {
        const val INNER_IMAGE_TYPE_MAN2 = 1
        const val INNER_IMAGE_TYPE_MAN3 = 2

        const val INNER_IMAGE_TYPE_NO = 3

        // a list of exercises having already extracted main photo from DB for optimization (used in getBestThumb method)
        var photoExtractedIds: MutableList<Long> = ArrayList()
    }

    private fun init(c: Cursor) {
        // A NULL _id leaves id at -1.
        id = if (c.isNull(c.getColumnIndexOrThrow("_id"))) -1 else c
            .getLong(c.getColumnIndexOrThrow("_id"))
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
        dbPhoto = if (c.isNull(c.getColumnIndexOrThrow("photo"))) null else c.getBlob(
            c.getColumnIndexOrThrow("photo")
        )
        photoNameOnSD = MyLib.getStringSafe(c, "photoNameOnSD")
        comment = MyLib.getStringSafe(c, "userComment")
        lastUsageTime = MyLib.getLongSafe(c, "lastUsageTime")

        mPhotosStr = MyLib.getStringSafe(c, "photos")
        // A null photos column leaves mThExPhotos empty. Otherwise each ';'-separated piece
        // becomes one ThExPhoto.
        mPhotosStr?.split(";".toRegex())?.let {
            for (guid in it) {
                mThExPhotos.add(ThExPhoto(guid))
            }
        }
    }

    /**
     * Returns inner name from resources.
     */
    val innerName: String?
        get() {
            // Looked up once by key, so id 12 reads "res_thExName12". The result is then cached.
            if (mInnerName == null) mInnerName = "res_thExName$id".findInRes(mApp)
            return mInnerName
        }

    /**
     * Returns custom name if it was set else returns inner name.
     */
    fun getBestName(): String? {
        return customName ?: innerName
    }

    /**
     * Returns names of others muscles in String like "Muscle1, Muscle2"
     *
     * @return others muscles in String. Returns null if no extraMuscles id's was set.
     */
    val otherMusclesAsString: String?
        get() {
            var result: String? = null

            otherMuscles?.split(";".toRegex())?.let {
                for (musclesIdStr in it) {
                    // Empty pieces, as from an empty string, and ids with no known title are
                    // skipped. Each piece goes through toInt, so a non-numeric piece throws
                    // NumberFormatException. For "3;7" the result is "Title3, Title7".
                    if (musclesIdStr.isEmpty()) continue
                    val muscle: String? =
                        ThExerciseManager.get().getMuscleTitleById(musclesIdStr.toInt()) ?: continue

                    result = result?.plus(", $muscle") ?: muscle
                }
            }

            return result
        }

    val otherMusclesAsList: List<Int>
        get() {
            val res: MutableList<Int> = ArrayList()

            otherMuscles?.split(";".toRegex())?.let {
                // Empty pieces, as from an empty string, are skipped. Each other piece is parsed
                // with toInt, so a non-numeric piece throws NumberFormatException.
                for (idStr in it) if (idStr.isNotEmpty()) res.add(idStr.toInt())
            }

            return res
        }

    /**
     * Get name of main worked muscle in String.
     */
    val mainMuscleWorkedAsString: String?
        get() = ThExerciseManager.get().getMuscleTitleById(mainMuscleWorked)

    /**
     * Get mechanics type in String.
     */
    val mechanicsTypeAsString: String?
        get() = ThExerciseManager.get().getMechanicsTypeTitleById(mechanicsType)

    val typeAsString: String?
        get() = ThExerciseManager.get().getTypeTitleById(type)

    /**
     * Get equipment in String.
     */
    val equipmentAsString: String?
        get() = ThExerciseManager.get().getEquipmentTitleById(equipment)

    val forceAsString: String?
        get() = ThExerciseManager.get().getForceTitleById(force)

    val levelAsString: String?
        get() = ThExerciseManager.get().getLevelTitleById(level)

    val guideAsString: String?
        get() = if (isAddedByUser) guide else "res_thExGuide$id".findInRes(mApp)

    /**
     * Updates ThExercise in DB.
     */
    fun save() {
        // Name, favorite flag, comment and last usage time are always written. The descriptive
        // columns are written only for user-added exercises, so built-in rows keep their data.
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
            MyLib.putValueOrNull(values, "photos", photosAsStr)
        }

        DbManager.getDb().update("th_exercise", values, "_id=$id", null)
        ThExerciseManager.get().registerThExerciseChange(this)
    }

    val photosAsStr: String?
        get() {
            var result: String? = null

            for (thExPhoto in mThExPhotos) {
                // Guids are joined with ';', so guids a and b give "a;b". An empty list gives
                // null, which clears the photos column on save().
                result = result?.plus(";" + thExPhoto.guid) ?: thExPhoto.guid
            }

            return result
        }

    /**
     * Returns SD path to inner image.
     *
     * @param num number of inner image (1 to n)
     * @return null || path to file
     */
    fun getInnerImageSdPath(num: Int): String? {
        var folder: String?
        when (innerImageType) {
            INNER_IMAGE_TYPE_MAN2 -> folder = StorageHelper.NEW_IMAGES_MAN2_DIR
            INNER_IMAGE_TYPE_MAN3 -> folder = StorageHelper.NEW_IMAGES_MAN3_DIR
            else -> return null
        }
        // Inner SD paths use the raw id, while custom paths and asset names pad it to three
        // digits. For id 7 and num 2 this gives "7_2.jpg" here but "007_2.jpg" elsewhere.
        return String.format("%s/%d_%d.jpg", folder, id, num)
    }

    fun getCustomImageSdPath(num: Int): String {
        return String.format("%s/%03d_%d.jpg", StorageHelper.NEW_PHOTOS_DIR, id, num)
    }

    fun getCustomImageSdPathForGif(num: Int): String {
        return String.format("%s/%03d_%d.gif", StorageHelper.NEW_PHOTOS_DIR, id, num)
    }

    fun getCustomThumbSdPath(num: Int): String {
        return String.format("%s/%03d_%d.jpg", StorageHelper.NEW_PHOTOS_THUMB_DIR, id, num)
    }

    val photoSdPath: String
        get() = String.format("%s/%s", StorageHelper.NEW_PHOTOS_DIR, photoNameOnSD)

    /**
     * Returns jpg file name like 001_2.jpg
     *
     * @param num number of image (1 to n)
     */
    private fun getInnerThumbName(num: Int): String {
        return String.format("%03d_%d.jpg", id, num)
    }

    private fun getInnerThumbNameBest(): String {
        return String.format("%03d_preview.jpg", id)
    }

    /**
     * Deletes inner image from SD storage.
     *
     * @param num number of image (1 to n)
     */
    fun deleteInnerImageFromSD(num: Int) {
        // Without an inner image type there is no path, so nothing is deleted and no change is
        // registered.
        val imagePath = getInnerImageSdPath(num) ?: return
        File(imagePath).delete()
        mInnerImages.remove(num)

        ThExerciseManager.get().registerThExerciseChange(this)
    }

    private fun deleteCustomImageFromSd(num: Int) {
        // delete gif (if exists)
        File(getCustomImageSdPathForGif(num)).delete()
        // delete image
        File(getCustomImageSdPath(num)).delete()
        mCustomImages.remove(num)
        // delete thumb
        File(getCustomThumbSdPath(num)).delete()
        mCustomThumbs.remove(num)

        ThExerciseManager.get().registerThExerciseChange(this)
    }

    /**
     * Deletes custom image from SD storage and renames all next images & thumbs (001_2.jpg -> 001_1.jpg)
     *
     * @param num number of image (1 to n), all next images will be renamed
     */
    fun deleteCustomImageFromSdSmart(num: Int) {
        // Slots are renumbered below, so any cached bitmap keyed by slot number would point at the
        // wrong image. Both caches are dropped before anything moves.
        mCustomThumbs.clear()
        mCustomImages.clear()

        deleteCustomImageFromSd(num)

        var i = num + 1
        // Slots run from 1 to 4. Each later slot's thumb, jpg and gif move down by one on their
        // own. For example, deleting slot 2 moves 3 to 2 and 4 to 3, and leaves slot 4 empty.
        while (i < 5) {
            val thumb = File(getCustomThumbSdPath(i))

            if (thumb.exists()) {
                thumb.renameTo(File(getCustomThumbSdPath(i - 1)))
            }

            val image = File(getCustomImageSdPath(i))

            if (image.exists()) {
                image.renameTo(File(getCustomImageSdPath(i - 1)))
            }

            val gif = File(getCustomImageSdPathForGif(i))

            if (gif.exists()) {
                gif.renameTo(File(getCustomImageSdPathForGif(i - 1)))
            }
            i++
        }
    }

    @Throws(IOException::class)
    fun getInnerImageFromServer(currNum: Int): Bitmap? {
        var result = mInnerImages[currNum]

        if (result == null) {
            // Any type other than MAN3 picks the man2 folder. For id 7 and num 2 the URL ends in
            // "/imgs/man3/007_2.jpg" or "/imgs/man2/007_2.jpg".
            val folderName =
                if (innerImageType == INNER_IMAGE_TYPE_MAN3) "man3" else "man2"
            val imageUrl =
                String.format(ConfigManager.backend + "/imgs/%s/%03d_%d.jpg", folderName, id, currNum)
            result = GeneralApi.getBitmapByUrlSync(imageUrl)

            // The downloaded bitmap is cached before the SD write. A failed write still leaves it
            // usable for this instance.
            if (result != null) {
                mInnerImages[currNum] = result

                try {
                    if (StorageHelper.isSdMounted()) {
                        val out = FileOutputStream(getInnerImageSdPath(currNum) ?: return result)
                        result.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.flush()
                        out.close()
                    }
                } catch (e: FileNotFoundException) {
                    Timber.e(e)
                }
            }
        }

        return result
    }

    /**
     * Gets thumb of this ThExercise.
     *
     *  Added by user: main photo from DB (extracted to SD if possible) else first photo.
     *  Built-in: custom thumb or inner thumb, order depends on preferences.
     *
     * @return thumb drawable or "no image" drawable if no thumb
     */
    val bestThumb: Drawable?
        get() {
            var bitmap: Bitmap?

            if (isAddedByUser) {
                bitmap = null

                dbPhoto?.let {
                    bitmap = MediaHelper.getBitmapSmart(it, it.size)

                    // if main photo exists on SD - extract it from DB
                    if (StorageHelper.isSdMounted() && !photoExtractedIds.contains(id)) {
                        val photo = ThExPhoto()
                        // The origin file at photoSdPath is copied first. Only if that fails is a
                        // thumb built from the bitmap decoded out of the DB blob.
                        var wasCopied: Boolean = photo.setOriginAndSave(photoSdPath)

                        if (!wasCopied) { // if origin was not copied - create thumb
                            wasCopied = photo.setThumbAndSave(bitmap)
                        }

                        // After a successful extraction the blob and the SD name are cleared, and
                        // save() writes the new guid into the photos column. From then on the
                        // photo exists only in mThExPhotos.
                        if (wasCopied) {
                            photoExtractedIds.add(id)
                            mThExPhotos.add(photo)
                            dbPhoto = null
                            photoNameOnSD = null
                            save()
                        }
                    }
                }

                if (bitmap == null && !mThExPhotos.isEmpty()) {
                    bitmap = mThExPhotos[0].thumb
                }
            } else { //add by GymUp
                // The preference decides whether the user's first custom thumb or the asset thumb
                // is tried first. The other one is the fallback.
                if (PrefManager.get().isCustomThumbAsPreview) {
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
            }

            // ic_no_image is returned when every source gave no bitmap.
            return if (bitmap != null) {
                BitmapDrawable(mApp.resources, bitmap)
            } else {
                ResourcesCompat.getDrawable(mApp.resources, R.drawable.ic_no_image, mApp.theme)
            }
        }

    private val innerImageType: Int
        // man3 images are preferred if present in assets, then man2
        get() {
            // -1 means not yet resolved. The result is computed once per instance by probing for
            // thumb 1 ("NNN_1.jpg"), preferring man3 over man2.
            if (mInnerImageType == -1) {
                if (ThExerciseManager.get().assetsListMan3.contains(getInnerThumbName(1))) {
                    mInnerImageType = INNER_IMAGE_TYPE_MAN3
                } else if (ThExerciseManager.get().assetsListMan2.contains(getInnerThumbName(1))) {
                    mInnerImageType = INNER_IMAGE_TYPE_MAN2
                } else {
                    mInnerImageType = INNER_IMAGE_TYPE_NO
                }
            }

            return mInnerImageType
        }

    val assetsImagesAmount: Int
        get() {
            val list: List<String>
            when (innerImageType) {
                INNER_IMAGE_TYPE_MAN3 -> list = ThExerciseManager.get().assetsListMan3
                INNER_IMAGE_TYPE_MAN2 -> list = ThExerciseManager.get().assetsListMan2
                else -> return 0
            }

            // Counts numbered thumbs from 1 up to the first gap. With 007_1, 007_2 and 007_4
            // present, the result is 2.
            var curNum = 1

            while (list.contains(getInnerThumbName(curNum))) {
                curNum++
            }

            return curNum - 1
        }

    private val bestInnerThumbFromAssets: Bitmap?
        get() {
            // The "_preview" thumb wins. Otherwise the highest-numbered contiguous thumb is used.
            var bitmap = bestInnerThumb // get THIS best if present

            if (bitmap == null) {
                // if present inner images then get the last image
                if (assetsImagesAmount > 0) {
                    bitmap = getInnerThumbFromAssets(assetsImagesAmount)
                }
            }

            return bitmap
        }

    private val bestInnerThumb: Bitmap?
        get() {
            val list: List<String>
            when (innerImageType) {
                INNER_IMAGE_TYPE_MAN3 -> list = ThExerciseManager.get().assetsListMan3
                INNER_IMAGE_TYPE_MAN2 -> list = ThExerciseManager.get().assetsListMan2
                else -> return null
            }
            return if (list.contains(getInnerThumbNameBest())) getInnerThumbFromAssets(0) else null
        }

    fun getCustomThumbFromSd(num: Int): Bitmap? {
        var result = mCustomThumbs[num]

        if (result != null) {
            return result
        }

        if (!StorageHelper.isSdMounted()) {
            return null
        }

        result = null
        val thumbPath = getCustomThumbSdPath(num)
        val thumbFile = File(thumbPath)

        // A thumb file of 50000 bytes or more is not reused. It is rebuilt from the origin image
        // and overwritten.
        if (thumbFile.exists() && thumbFile.length() < 50000) { // if thumb already created
            result = MediaHelper.getBitmapSmart(thumbPath)
        } else { // if thumb needs to be created (or recreated for old versions)
            // get origin path
            val pathToImg: String = getExistCustomImageOriginPath(num) ?: return null
            var bitmap = MediaHelper.getBitmapSmart(pathToImg) ?: return null

            // create thumb
            bitmap = MediaHelper.getThumbnail(bitmap, 200)
            // Rotation is worked out from the origin file's path and applied after scaling down to
            // 200.
            bitmap = MediaHelper.getRotatedImg(bitmap, pathToImg)
            result = bitmap

            // If writing the file fails, the error is only printed. The thumb is still returned
            // and cached for this instance.
            try { // save to file
                val out = FileOutputStream(thumbFile)

                bitmap?.compress(Bitmap.CompressFormat.JPEG, 70, out)
                out.flush()
                out.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (result != null) {
            mCustomThumbs[num] = result
        }

        return result
    }

    /**
     * Returns custom image path: .gif file if exists else .jpg file if exists else thumb if exists else null
     *
     * @param num number of custom image (1-4)
     * @return null || path
     */
    fun getExistCustomImagePath(num: Int): String? {
        // Lookup order is gif, then jpg, then the thumb, then null.
        return getExistCustomImageOriginPath(num) ?: if (StorageHelper.isFileExists(
                getCustomThumbSdPath(
                    num
                )
            )
        ) getCustomThumbSdPath(num) else null
    }

    private fun getExistCustomImageOriginPath(num: Int): String? {
        val pathToGif = getCustomImageSdPathForGif(num)

        if (StorageHelper.isFileExists(pathToGif)) {
            return pathToGif
        }

        val pathToJpg = getCustomImageSdPath(num)

        return if (!StorageHelper.isFileExists(pathToJpg)) {
            null
        } else {
            pathToJpg
        }
    }

    fun getCustomImageFromSd(num: Int): Bitmap? {
        var result = mCustomImages[num]

        if (result == null) {
            if (StorageHelper.isSdMounted()) {
                // Only the .jpg slot is decoded, bounded to 1280x720, so a slot holding only a gif
                // returns null here.
                val pathToImg = getCustomImageSdPath(num) //.jpg

                if (File(pathToImg).exists()) {
                    result = MediaHelper.decodeSampledBitmapFromSD(pathToImg, 1280, 720)
                    result = MediaHelper.getRotatedImg(result!!, pathToImg)
                }
            }

            if (result != null) {
                mCustomImages[num] = result
            }
        }

        return result
    }

    fun getInnerThumbFromAssets(num: Int): Bitmap? {
        var result = mInnerThumbs[num]

        if (result == null) {
            val folderName: String = when (innerImageType) {
                INNER_IMAGE_TYPE_MAN3 -> "man3"
                INNER_IMAGE_TYPE_MAN2 -> "man2"
                else -> return null
            }

            // Number 0 stands for the preview image, so it is cached under key 0 beside the
            // numbered thumbs.
            val photoFileName: String = if (num == 0) {
                getInnerThumbNameBest()
            } else
                getInnerThumbName(num)

            val pathToFileAssets = String.format("th_exercises/%s/%s", folderName, photoFileName)

            try {
                // A missing asset is only logged. The null result is not cached, so the next call
                // tries again.
                result = MediaHelper.getBitmapSmart(mApp.assets.open(pathToFileAssets))
            } catch (e: Exception) {
                Timber.e(e)
            }
            if (result != null) {
                mInnerThumbs[num] = result
            }
        }

        return result
    }

    fun getInnerImageFromSD(num: Int): Bitmap? {
        var result = mInnerImages[num]

        if (result == null && StorageHelper.isSdMounted()) {
            result = MediaHelper.getBitmapSmart(getInnerImageSdPath(num)!!)

            if (result != null) {
                mInnerImages[num] = result
            }
        }

        return result
    }

    /**
     * Gets individual step value (if exists) else gets global step value.
     *
     * @param singleMeasure preset. measure value
     * @param destUnit    preset. unit dimension
     */
    fun getStep(singleMeasure: Int, destUnit: Int): Float {
        var res = getIndividualStep(singleMeasure, destUnit)

        if (res == -1f) { // if individual step doesn't exist
            res = getGlobalStep(singleMeasure, destUnit)
        }

        return res
    }

    /**
     * Gets default step value from preferences.
     */
    fun getGlobalStep(singleMeasure: Int, destUnit: Int): Float {
        var step = 1f
        // An unknown measure keeps step 1 and dimension -1.
        var unitDimension = -1

        // measures: 1 - weight, 2 - time, 3 - distance, 5 - weight (lb), 6 - distance (mi)
        when (singleMeasure) {
            1 -> {
                step = PrefManager.get().getFloat("defaultWeightStep", 2.5f)
                unitDimension = 1
            }
            // Unlike the other measures, the stored value is divided by 60 and given no unit
            // dimension. The default of 60 gives a step of 1, and 90 would give 1.5.
            2 -> step = PrefManager.get().getFloat("defaultTimeStep2", 60f) / 60
            3 -> {
                step = PrefManager.get().getFloat("defaultDistanceStep", 100f)
                unitDimension = 12
            }
            5 -> {
                step = PrefManager.get().getFloat("defaultWeightLbStep", 1f)
                unitDimension = 3
            }
            6 -> {
                step = PrefManager.get().getFloat("defaultDistanceMiStep", 0.25f)
                unitDimension = 15
            }
        }

        return UnitHelper.convert(step, unitDimension, destUnit)
    }

    /**
     * Returns -1 if individual step doesn't exist.
     */
    fun getIndividualStep(singleMeasure: Int, destUnit: Int): Float {
        var result = -1f
        // Only rows with a non-null step count, and the first matching row is used.
        val c = DbManager.getDb().rawQuery(
            "SELECT step FROM exIndividualSettings WHERE step IS NOT NULL "
                    + "AND th_exercise_id=" + id + " AND measure=" + singleMeasure + ";",
            null
        )

        if (c.moveToFirst()) {
            result = c.getFloat(c.getColumnIndexOrThrow("step"))
        }
        c.close()

        var unitDimension = -1

        when (singleMeasure) {
            1 -> unitDimension = 1
            // Stored individual distance steps are read in dimension 13, while the global distance
            // default is read in dimension 12.
            3 -> unitDimension = 13
            5 -> unitDimension = 3
            6 -> unitDimension = 15
        }

        return if (result == -1f) result else UnitHelper.convert(result, unitDimension, destUnit)
    }

    /**
     * Saves individual step to DB.
     *
     * @param singleMeasure preset. measure value
     * @param step individual step if current unit dimension
     */
    fun saveStep(singleMeasure: Int, step: Float) {
        // The pair (exercise id, measure) acts as the key. An existing row is updated; otherwise a
        // new one is inserted. The step is stored exactly as passed in, without unit conversion.
        val cv = ContentValues()
        cv.put("step", step)
        cv.put("measure", singleMeasure)
        cv.put("th_exercise_id", id)
        val cur = DbManager.getDb().rawQuery(
            "SELECT * FROM exIndividualSettings WHERE th_exercise_id=" + id
                    + " AND measure=" + singleMeasure + ";",
            null
        )

        if (cur.count == 0) {
            DbManager.getDb().insert("exIndividualSettings", null, cv)
        } else {
            DbManager.getDb().update(
                "exIndividualSettings", cv, "th_exercise_id=" + id
                        + " AND measure=" + singleMeasure, null
            )
        }

        cur.close()
    }

    /**
     * Delete individual step from DB.
     *
     * @param singleMeasure preset. measure value
     */
    fun resetStep(singleMeasure: Int) {
        // With the row gone, getStep falls back to the global preference step.
        DbManager.getDb().execSQL("DELETE FROM exIndividualSettings WHERE th_exercise_id=" + id + " AND measure=" + singleMeasure + ";")
    }

    val customImageAndThumbsAmount: Int
        get() = (1..4).takeWhile {
            StorageHelper.isFileExists(getCustomThumbSdPath(it)) ||
                    StorageHelper.isFileExists(getCustomImageSdPath(it)) ||
                    StorageHelper.isFileExists(getCustomImageSdPathForGif(it))
        }.count()

    fun getMainInfo(isShowMuscle: Boolean): String {
        val texts: MutableList<String?> = ArrayList()

        if (isAddedByUser) {
            texts.add(mApp.getString(R.string.exercise_user_msg))
        } else {
            if (isShowMuscle)
                texts.add(mainMuscleWorkedAsString)

            texts.add(mechanicsTypeAsString)
            texts.add(typeAsString)
            texts.add(levelAsString)
        }

        if (getLastUsageTime() > 0) {
            texts.add(DateUtils.getMyDate1(mApp, getLastUsageTime()))
        }

        return TextUtils.join(" \u2022 ", texts)
    }

    fun getLastUsageTime(): Long {
        // -1 means not yet computed. The newest workout finishDateTime is stored, or 0 when there
        // is none, so the query runs only once. Reading this value therefore writes to the DB and
        // registers a change.
        if (lastUsageTime == -1L) {
            val c: Cursor = DbManager.getDb().rawQuery(
                "SELECT finishDateTime FROM workout WHERE finishDateTime = " +
                        "(SELECT MAX(finishDateTime) FROM workout WHERE th_exercise_id = " + id + ");", null
            )

            setLastUsageTime(if (c.moveToFirst()) c.getLong(0) else 0)
            c.close()
        }

        return lastUsageTime
    }

    fun setLastUsageTime(lastUsageTime: Long) {
        this.lastUsageTime = lastUsageTime
        val cv = ContentValues()
        cv.put("lastUsageTime", this.lastUsageTime)
        DbManager.getDb().update("th_exercise", cv, "_id=$id", null)
        ThExerciseManager.get().registerThExerciseChange(this)
    }

    suspend fun getMuscleSchemeSync(isLight: Boolean): Bitmap {
        val muscleScheme = MusclesHelper.MuscleScheme()

        // -1 means no main muscle, so it is left out of the scheme.
        if (mainMuscleWorked != -1) {
            muscleScheme.mainMuscles.add(mainMuscleWorked)
        }

        muscleScheme.otherMuscles.addAll(otherMusclesAsList)

        return muscleScheme.getFilledBitmap(true, isLight)
    }

    fun getReplacedThumbsSmart(): List<Bitmap> {
        val res: MutableList<Bitmap> = ArrayList()
        var currentBitmap: Bitmap?

        for (i in 1..4) {
            // Stops at the first missing thumb, so only contiguous slots from 1 are returned. Each
            // call may also create thumb files.
            currentBitmap = getCustomThumbFromSd(i)

            if (currentBitmap == null) {
                break //custom thumb is absent - escape from for loop
            } else {
                res.add(currentBitmap)
            }
        }

        return res
    }

    fun getReplacedImages(): List<ThExImage> {
        val result: MutableList<ThExImage> = ArrayList()

        for (i in 1..4) {
            val exImage = ThExImage()
            exImage.thumbBitmap = getCustomThumbFromSd(i)

            if (exImage.thumbBitmap == null) {
                break //custom thumb is absent - escape from for loop
            } else {
                exImage.originSdPath = getExistCustomImageOriginPath(i)
                result.add(exImage)
            }
        }

        return result
    }

    fun getInnerThumbsSmart(): List<Bitmap> {
        val res: MutableList<Bitmap> = ArrayList()

        for (i in 1..4) {
            val bmp = getInnerThumbFromAssets(i)

            if (bmp == null) {
                break //getInnerThumbFromAssets(i) is absent - escape from for loop
            } else {
                res.add(bmp)
            }
        }

        return res
    }

    /**
     * Saves new custom image for current exercise to SD card.
     *
     * @param selectedImageUri uri with origin image
     * @param destNum destination number of custom image (1-4)
     * @return true if success
     */
    fun saveReplacedImageFromUri(context: Context, selectedImageUri: Uri, destNum: Int): Boolean {
        val destPath: String

        // The choice between .gif and .jpg rests only on the MIME type the content resolver
        // reports. A gif origin is preferred when both files exist.
        destPath = if (context.contentResolver.getType(selectedImageUri) == "image/gif") {
            getCustomImageSdPathForGif(destNum)
        } else {
            getCustomImageSdPath(destNum)
        }

        try {
            MyLib.saveFileFromUri(context, selectedImageUri, destPath)
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }

        ThExerciseManager.get().registerThExerciseChange(this)
        return true
    }

    /**
     * Saves new photo to SD card.
     *
     * @param selectedImageUri uri with origin image
     * @return true if success
     */
    fun savePhotoFromUri(context: Context, selectedImageUri: Uri): Boolean {
        val newThExPhoto = ThExPhoto()
        var destPath: String

        destPath = if (context.contentResolver.getType(selectedImageUri) == "image/gif") {
            newThExPhoto.sdOriginPathForGif
        } else {
            newThExPhoto.sdOriginPath
        }

        try {
            MyLib.saveFileFromUri(context, selectedImageUri, destPath)
        } catch (e: Exception) {
            Timber.e(e)
            return false
        }

        // The photo is added only in memory. The photos column is updated on the next save().
        mThExPhotos.add(newThExPhoto)
        ThExerciseManager.get().registerThExerciseChange(this)
        return true
    }

    fun swapCustomImages(fromNum: Int, toNum: Int) {
        // Thumb, jpg and gif are swapped as three separate renames. The caches keyed by slot are
        // cleared afterwards.
        StorageHelper.swapName(File(getCustomThumbSdPath(fromNum)), File(getCustomThumbSdPath(toNum)))
        StorageHelper.swapName(File(getCustomImageSdPath(fromNum)), File(getCustomImageSdPath(toNum)))
        StorageHelper.swapName(
            File(getCustomImageSdPathForGif(fromNum)),
            File(getCustomImageSdPathForGif(toNum))
        )

        // clear cache
        mCustomThumbs.clear()
        mCustomImages.clear()

        ThExerciseManager.get().registerThExerciseChange(this)
    }

    fun swapPhotos(fromPos: Int, toPos: Int) {
        if (fromPos < 0 || fromPos >= mThExPhotos.size) { // if position is OUT OF RANGE
            return
        }

        // save() persists the new order through the photos column.
        Collections.swap(mThExPhotos, fromPos, toPos)
        save()

        ThExerciseManager.get().registerThExerciseChange(this)
    }

    // post type of exercises is 2
    @Throws(Exception::class)
    override suspend fun getPosts(): List<Post> =
        KoinJavaComponent.get<GetPostsUseCase>(GetPostsUseCase::class.java).execute(2, id)

    @Throws(Exception::class)
    override suspend fun addPost(post: Post) =
        KoinJavaComponent.get<AddPostUseCase>(AddPostUseCase::class.java).execute(post)

    @Throws(Exception::class)
    override suspend fun updatePost(post: Post) =
        KoinJavaComponent.get<UpdatePostUseCase>(UpdatePostUseCase::class.java).execute(post)

    @Throws(Exception::class)
    override suspend fun deletePost(postId: Long) =
        KoinJavaComponent.get<DeletePostUseCase>(DeletePostUseCase::class.java).execute(postId)

    override fun getId(): Long = id

    /**
     * 2 is also the post type passed to GetPostsUseCase in getPosts().
     */
    override fun getType(): Int = 2

    override fun isLocked(): Boolean {
        // Locked only when every condition holds: built-in, level 3, no full access, and the
        // config not allowing locked exercises.
        if (!isAddedByUser && level == 3) { // only built-in exercises of level 3 can be locked
            if (GymupApp.get().isFullAccess()) { // if FULL access is allowed
                return false
            } else { // if FULL access is disallowed
                return !ConfigManager.allowLockedThExercise
            }
        } else {
            return false
        }
    }
}
