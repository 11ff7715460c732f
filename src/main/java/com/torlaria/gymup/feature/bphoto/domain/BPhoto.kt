/*
 * Holds one body photo record, whose image is either an inline byte array or a file name under the
 * storage manager's photos directory, plus decoded bitmaps cached on the object. Equality and
 * hashing use only the stored fields, never the caches. The thumbnail comes from the byte array on
 * the calling thread. The full image is decoded from the file on the IO dispatcher and then
 * rotated by its EXIF data.
 */
package com.torlaria.gymup.feature.bphoto.domain

import android.graphics.Bitmap
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.utils.MediaHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

// todo тут просто отвратительно
data class BPhoto(
    var id: Long,
    var userId: Long?,
    var fixDateTime: Long, // по графику
    var thBPoseId: Long?, // позиция тела для приведения фото
    var photo: ByteArray?, // старая версия - массив байт фотографии
    var photoNameOnSD: String?, // новая версия - имя файла фотографии на sd карте (например, "2012-07-05_23-20-08.jpg")
    var comment: String?,
    var selected: Boolean = false, // выбрано для сравнения
    var cachedPhotoFromSD: Bitmap? = null,
    var cachedThumbnail: Bitmap? = null,
    var thBPoseName: String? = null
) {
    /**
     * Lazy, so Koin must be started before fullPathOnSD or isPhotoExistOnSD is first read. As a
     * body property it is outside the generated copy and component functions.
     */
    private val storageManager: StorageManager by KoinJavaComponent.inject(StorageManager::class.java)

    /**
     * Checks the name first, so a null name returns false without building a path.
     */
    val isPhotoExistOnSD: Boolean get() = photoNameOnSD != null && File(fullPathOnSD).exists()

    /**
     * Joins the directory and name with a slash, so a directory of "/p" and a name of "a.jpg" give
     * "/p/a.jpg".
     */
    val fullPathOnSD: String get() = storageManager.photosDir + "/" + photoNameOnSD


    /**
     * Ignores userId, thBPoseName and both cached bitmaps, so records that differ only in these
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BPhoto

        if (id != other.id) return false
        if (fixDateTime != other.fixDateTime) return false
        if (thBPoseId != other.thBPoseId) return false
        // photos are compared by size only
        if (photo != null) {
            if (other.photo == null) return false
            if (photo!!.size != other.photo!!.size) return false
        } else if (other.photo != null) return false
        if (photoNameOnSD != other.photoNameOnSD) return false
        if (comment != other.comment) return false
        if (selected != other.selected) return false

        return true
    }

    /**
     * Mixes the same fields as equals with a factor of 31.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + fixDateTime.hashCode()
        result = 31 * result + (thBPoseId?.hashCode() ?: 0)
        // Uses the array length rather than its contents, so arrays that equals treats as equal
        // also hash alike.
        result = 31 * result + (photo?.size ?: 0)
        result = 31 * result + (photoNameOnSD?.hashCode() ?: 0)
        result = 31 * result + (comment?.hashCode() ?: 0)
        result = 31 * result + selected.hashCode()
        return result
    }

    fun cacheThumbnailBitmapIfNecessary() {
        // Does nothing when photo is null, so records stored only as a file get no thumbnail here.
        if (cachedThumbnail == null && photo != null) cachedThumbnail = MediaHelper.getBitmapEconomy(photo!!)
    }

    suspend fun cachePhotoBitmapIfNecessary() {
        // Returns early when a bitmap is already cached or the file is missing, which avoids
        // repeated disk decoding.
        if (cachedPhotoFromSD != null) return
        if (!isPhotoExistOnSD) return

        withContext(Dispatchers.IO) {
            val bitmap = MediaHelper.decodeSampledBitmapFromSD(fullPathOnSD, 1280, 720)
            // If decoding returns null, the cache stays null and the next call tries again.
            cachedPhotoFromSD = bitmap?.let { MediaHelper.rotateImageByExif(it, fullPathOnSD) }
        }
    }
}
