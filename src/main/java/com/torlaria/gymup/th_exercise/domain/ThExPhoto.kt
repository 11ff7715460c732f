/*
 * Locates a photo's files by its guid across a permanent folder and a temporary folder, each able
 * to hold a .gif or .jpg original, plus a separate thumbnail folder. The thumb and origin bitmaps
 * are loaded lazily and cached in backing fields, and setting either one replaces its cache.
 * Lookups prefer the permanent folder over the temporary one and GIF over JPG.
 * saveCachePhotoToFiles moves temporary originals into the permanent folder, and deleteFromSd
 * removes the file at every location.
 */
package com.torlaria.gymup.th_exercise.domain

import android.graphics.Bitmap
import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.common.utils.deleteIfExists
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

data class ThExPhoto(
    /**
     * guid фотки. По guid ищется оригинал фотки.
     */
    val guid: String = UUID.randomUUID().toString()
) {
    enum class PhotoLocationType {
        /** Фото во временной папке */
        CACHE,

        /** Фото в постоянной папке */
        FILES
    }

    private var _thumb: Bitmap? = null
    var thumb: Bitmap?
        get() {
            if (_thumb != null) {
                return _thumb
            }
            val thumbFile = File(getThumbPath())
            // A thumbnail file of 50000 bytes or more is ignored and rebuilt from the original,
            // then overwritten if the original sits in the permanent folder.
            if (thumbFile.exists() && thumbFile.length() < 50000L) {
                _thumb = MediaHelper.getBitmapEconomy(thumbFile)
                return _thumb
            }
            findOriginPath()?.let { originPath ->
                MediaHelper.getBitmapEconomy(File(originPath))?.let { origin ->
                    _thumb = MediaHelper.extractThumbnail(origin, 200)
                        .let { thumb ->
                            MediaHelper.rotateImageByExif(thumb, originPath)
                        }
                    // Миниатюра сохраняется на диск только для фото из постоянной папки
                    if (getOriginLocationType() == PhotoLocationType.FILES) {
                        // Write failures are swallowed here, so the in-memory thumbnail is still
                        // returned.
                        runCatching {
                            val ostream = FileOutputStream(thumbFile)
                            _thumb!!.compress(Bitmap.CompressFormat.JPEG, 70, ostream)
                            ostream.flush()
                            ostream.close()
                        }
                    }
                }
            }
            // This is null when no original exists or it cannot be decoded; nothing is cached in
            // that case, so the next read checks the disk again.
            return _thumb
        }
        set(value) {
            _thumb = value
        }

    private var _origin: Bitmap? = null
    var origin: Bitmap?
        get() {
            if (_origin != null) {
                return _origin
            }
            // The original is decoded with 1280 and 720 as sampling targets and rotated per EXIF;
            // unlike thumb, it is never written back to disk.
            findOriginPath()?.let { path ->
                _origin = MediaHelper.decodeSampledBitmapFromSD(path, 1280, 720)
                    ?.let { origin -> MediaHelper.rotateImageByExif(origin, path) }
            }
            return _origin
        }
        set(value) {
            _origin = value
        }

    val originJpgPath: String
        get() = "${StorageHelper.PHOTOS_DIR}/$guid.jpg"

    val originJpgCachePath: String
        get() = "${StorageHelper.UNSAVED_PHOTOS_DIR}/$guid.jpg"

    val originGifPath: String
        get() = "${StorageHelper.PHOTOS_DIR}/$guid.gif"

    val originGifCachePath: String
        get() = "${StorageHelper.UNSAVED_PHOTOS_DIR}/$guid.gif"

    private fun getThumbPath(): String {
        return "${StorageHelper.PHOTOS_THUMB_DIR}/$guid.jpg"
    }

    fun findOriginPath(): String? {
        return when {
            // The order of checks sets precedence: when both a saved GIF and a saved JPG exist,
            // the GIF path wins, and any saved file beats a cached one.
            StorageHelper.isFileExists(originGifPath) -> originGifPath
            StorageHelper.isFileExists(originJpgPath) -> originJpgPath
            StorageHelper.isFileExists(originGifCachePath) -> originGifCachePath
            StorageHelper.isFileExists(originJpgCachePath) -> originJpgCachePath
            else -> null
        }
    }

    fun findPhotoOrThumbPath(): String? {
        // The thumbnail path is returned only as a fallback when no original file exists.
        findOriginPath()?.let { return it }
        getThumbPath().let { thumbPath ->
            if (StorageHelper.isFileExists(thumbPath)) {
                return thumbPath
            }
        }
        return null
    }

    fun deleteFromSd() {
        listOf(
            File(getThumbPath()),
            File(originJpgPath),
            File(originGifPath),
            File(originJpgCachePath),
            File(originGifCachePath)
        ).forEach { file ->
            deleteIfExists(file)
        }
    }

    /** Перемещает фото из временной папки в основную. */
    fun saveCachePhotoToFiles() {
        // Each format is moved separately, and renameTo's boolean result is ignored, so a failed
        // move leaves the file in the temporary folder.
        with(File(originGifCachePath)) {
            if (exists()) {
                renameTo(File(originGifPath))
            }
        }
        with(File(originJpgCachePath)) {
            if (exists()) {
                renameTo(File(originJpgPath))
            }
        }
    }

    private fun getOriginLocationType(): PhotoLocationType? {
        return when {
            // This mirrors findOriginPath's precedence by folder only, so a photo present in both
            // folders counts as FILES.
            File(originGifPath).exists() || File(originJpgPath).exists() ->
                PhotoLocationType.FILES
            File(originGifCachePath).exists() || File(originJpgCachePath).exists() ->
                PhotoLocationType.CACHE
            else -> null
        }
    }
}
