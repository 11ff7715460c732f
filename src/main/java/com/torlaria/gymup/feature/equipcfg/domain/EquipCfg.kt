/*
 * Domain model of an equipment configuration tied to an exercise. Its photo can be held as bytes,
 * as a file name in the photos directory, or as a bitmap loaded from that file. The file path and
 * the existence check are worked out on each access from the injected StorageManager. Equality and
 * hashing ignore the bitmap.
 */
package com.torlaria.gymup.feature.equipcfg.domain

import android.graphics.Bitmap
import com.torlaria.gymup.appcore.storage.StorageManager
import org.koin.java.KoinJavaComponent
import java.io.File

data class EquipCfg(
        var id: Long,
        var userId: Long?,
        var thExerciseId: Long,
        var comment: String?,
        var photo: ByteArray?,
        var photoNameOnSD: String?,
        var addDateTime: Long,

        var photoFromSD: Bitmap? = null // фактическое изображение подгруженное из photoNameOnSD
) {
    /**
     * Resolved lazily from the global Koin context, so Koin must be started before fullPathOnSD is
     * read.
     */
    private val storageManager: StorageManager by KoinJavaComponent.inject(StorageManager::class.java)

    /**
     * For example, photosDir "/p" and name "a.jpg" give "/p/a.jpg", while a null name gives
     * "/p/null".
     */
    val fullPathOnSD: String get() = "${storageManager.photosDir}/$photoNameOnSD"

    /**
     * Checks the name first, so no file lookup happens when it is null.
     */
    val isPhotoExistOnSD: Boolean get() = (photoNameOnSD != null) && File(fullPathOnSD).exists()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EquipCfg

        if (id != other.id) return false
        if (userId != other.userId) return false
        if (thExerciseId != other.thExerciseId) return false
        if (comment != other.comment) return false
        // Photos are compared by array length only, not by content, which matches hashCode's use
        // of photo size.
        if (photo != null) {
            if (other.photo == null) return false
            if (photo!!.size != other.photo!!.size) return false
        } else if (other.photo != null) return false
        if (photoNameOnSD != other.photoNameOnSD) return false
        if (addDateTime != other.addDateTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + thExerciseId.hashCode()
        result = 31 * result + (comment?.hashCode() ?: 0)
        result = 31 * result + (photo?.size ?: 0)
        result = 31 * result + (photoNameOnSD?.hashCode() ?: 0)
        result = 31 * result + addDateTime.hashCode()
        return result
    }

}
