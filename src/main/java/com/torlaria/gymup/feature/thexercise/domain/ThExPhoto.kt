/*
 * Manages the files of one exercise photo, all named by guid. An original may be a gif or a jpg,
 * either in the saved photos dir or in the unsaved (cache) dir, and the thumbnail is a jpg in the
 * thumb dir. origin and thumb decode bitmaps lazily from these files and keep them in memory.
 * saveCachePhotoToFiles moves cached originals into the saved dir, and deleteFromSd removes every
 * possible file. Equality and hashCode come from guid only, since the bitmaps are body properties.
 */
package com.torlaria.gymup.feature.thexercise.domain

import android.graphics.Bitmap
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.utils.deleteIfExists
import com.torlaria.gymup.appcore.utils.MediaHelper
import org.koin.java.KoinJavaComponent
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Photo of exercise.
 */
data class ThExPhoto(val guid: String = UUID.randomUUID().toString()) {
    /**
     * Resolved through Koin on first use, so the path helpers need the DI graph started.
     */
    private val storageManager: StorageManager by KoinJavaComponent.inject(StorageManager::class.java)

    /**
     * Photo bitmap.
     */
    var origin: Bitmap? = null
        get() {
            // A decoded bitmap is reused. A null result is not kept, so later reads search the
            // disk again.
            if (field != null) {
                return field
            }

            findOriginPath()?.let {
                // Decodes through MediaHelper with the arguments 1280 and 720, then rotates by the
                // EXIF data of the same file.
                field = MediaHelper.decodeSampledBitmapFromSD(it, 1280, 720)
                field = field?.let { bitmap ->
                    MediaHelper.rotateImageByExif(bitmap, it)
                }
            }
            return field
        }

    /**
     * Thumbnail bitmap.
     */
    var thumb: Bitmap? = null
        get() {
            if (field != null) {
                return field
            }

            val thumbFile = File(getThumbPath())

            // A stored thumb is used only when it is under 50000 bytes. A larger or missing one is
            // rebuilt from the original.
            if (thumbFile.exists() && thumbFile.length() < 50000) {         // if there is thumb path & size is < 50Kb
                field = MediaHelper.getBitmapEconomy(thumbFile)
            } else {
                findOriginPath()?.let {
                    field = MediaHelper.getBitmapEconomy(File(it))
                    if (field == null) {
                        // If the original can't be decoded, the getter returns null and field
                        // stays null.
                        return null
                    }

                    field = MediaHelper.extractThumbnail(field!!, 200)
                    field = MediaHelper.rotateImageByExif(field!!, it)

                    // The new thumb is written to disk only for saved originals. For cached
                    // originals it stays in memory, so no thumb file is left for an unsaved photo.
                    val isInFiles = getOriginLocationType() == PhotoLocationType.FILES
                    if (isInFiles) {
                        try {
                            val fos = FileOutputStream(thumbFile)
                            // JPEG at quality 70.
                            field!!.compress(Bitmap.CompressFormat.JPEG, 70, fos)
                            fos.flush()
                            fos.close()
                        } catch (e: Throwable) {
                            // failing to cache the thumb on disk is not critical
                        }
                    }
                }
            }
            return field
        }


    fun getOriginJpgPath(): String {
        return String.format("%s/%s.jpg", storageManager.photosDir, guid)
    }
        
    fun getOriginJpgCachePath(): String {
        return String.format("%s/%s.jpg", storageManager.unsavedPhotosDir, guid)
    }

    fun getOriginGifPath(): String {
        return String.format("%s/%s.gif", storageManager.photosDir, guid)
    }

    fun getOriginGifCachePath(): String {
        return String.format("%s/%s.gif", storageManager.unsavedPhotosDir, guid)
    }

    /**
     * Always .jpg, even when the original is a gif.
     */
    private fun getThumbPath(): String {
        return String.format("%s/%s.jpg", storageManager.photosThumbDir, guid)
    }

    /**
     * Find origin photo path.
     */
    fun findOriginPath(): String? {
        // Search order is saved gif, saved jpg, cached gif, cached jpg; the first file that exists
        // wins.
        val pathGif = getOriginGifPath()
        if (File(pathGif).exists()) {
            return pathGif
        }

        val pathJpg = getOriginJpgPath()
        if (File(pathJpg).exists()) {
            return pathJpg
        }

        val cachePathGif = getOriginGifCachePath()
        if (File(cachePathGif).exists()) {
            return cachePathGif
        }

        val cachePathJpg = getOriginJpgCachePath()
        if (File(cachePathJpg).exists()) {
            return cachePathJpg
        }

        return null
    }

    /**
     * @return The origin photo path, if it doesn't exist, thumb path, else null.
     */
    fun findPhotoOrThumbPath(): String? {
        val photoPath = findOriginPath()
        if (photoPath != null) {
            return photoPath
        }

        val thumbPath = getThumbPath()
        if (File(thumbPath).exists()) {
            return thumbPath
        }

        return null
    }


    /**
     * Tries all five paths, whichever exist. Bitmaps already held by origin and thumb are left as
     * they are.
     */
    fun deleteFromSd() {
        val photoFilesList = listOf(
            File(getThumbPath()),
            File(getOriginJpgPath()),
            File(getOriginGifPath()),
            File(getOriginJpgCachePath()),
            File(getOriginGifCachePath())
        )

        photoFilesList.forEach {
            it.deleteIfExists()
        }
    }

    /**
     * Moves each cached format that exists into the saved dir, so afterwards findOriginPath and
     * getOriginLocationType resolve to the saved files.
     */
    fun saveCachePhotoToFiles(){
        val cacheGifFile = File(getOriginGifCachePath())
        if (cacheGifFile.exists()){
            cacheGifFile.renameTo(File(getOriginGifPath()))
        }

        val cacheJpgFile = File(getOriginJpgCachePath())
        if (cacheJpgFile.exists()){
            cacheJpgFile.renameTo(File(getOriginJpgPath()))
        }
    }

    /**
     * @return Location type of the origin photo, or null if there is none.
     */
    private fun getOriginLocationType() : PhotoLocationType? {
        // Saved files take precedence, so a photo present in both places counts as FILES.
        if (File(getOriginGifPath()).exists() || File(getOriginJpgPath()).exists()) {
            return PhotoLocationType.FILES
        } else if (File(getOriginGifCachePath()).exists() || File(getOriginJpgCachePath()).exists()) {
            return PhotoLocationType.CACHE
        }
        return null
    }


    /**
     * Location type of original photo.
     */
    enum class PhotoLocationType {
        CACHE, FILES
    }
}
