/*
 * Keeps each user's avatar as guid.jpg in the photos directory and a smaller copy under the same
 * name in the thumbnail directory. A picked image is first moved into the origin slot, and
 * createAvatarThumbByOrigin then builds the thumbnail from it. The getExist methods return a path
 * only when the file is present.
 */
package com.torlaria.gymup.feature.user.data

import android.graphics.Bitmap
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.utils.MediaHelper
import java.io.File

class FileUserAvatarStorage(
    private val storageManager: StorageManager,
) : UserAvatarStorage {
    override fun getExistOriginPath(guid: String): String? {
        val file = File(getAvatarOriginSdPath(guid))
        return if (file.exists()) file.path else null
    }

    override fun getExistThumbPath(guid: String): String? {
        val file = File(getAvatarThumbSdPath(guid))
        // A thumbnail of 100,000 bytes or more counts as absent; for example, a 120,000-byte file
        // gives null.
        return if (file.exists() && file.length() < 100 * 1000) file.path else null
    }

    override fun useTempImageAsAvatar(guid: String, tmpFilePath: String): String? {
        val tmpFile = File(tmpFilePath)
        val avatarFile = File(getAvatarOriginSdPath(guid))
        tmpFile.renameTo(avatarFile)
        return avatarFile.path
    }

    override fun createAvatarThumbByOrigin(guid: String): String? {
        var avatarBitmap: Bitmap? = null
        val origAvatarPath = getAvatarOriginSdPath(guid)
        val bitmapEconomy = MediaHelper.getBitmapEconomy(File(origAvatarPath))
        if (bitmapEconomy != null) {
            // Scales the image to a 200-pixel thumbnail, then applies the rotation from the origin
            // file's EXIF data.
            val thumbnail = MediaHelper.extractThumbnail(bitmapEconomy, 200)
            avatarBitmap = thumbnail?.let { MediaHelper.rotateImageByExif(it, origAvatarPath) }
        }

        var avatarThumbPath: String? = null
        if (avatarBitmap != null) {
            val avatarThumb = File(getAvatarThumbSdPath(guid))
            MediaHelper.saveBitmapToFile(avatarBitmap, avatarThumb)
            // The result is null unless the saved file exists, and also when decoding, scaling or
            // rotation yields null.
            if (avatarThumb.exists()) {
                avatarThumbPath = avatarThumb.path
            }
        }

        return avatarThumbPath
    }

    private fun getAvatarOriginSdPath(guid: String): String {
        return storageManager.photosDir + "/" + guid + ".jpg"
    }

    private fun getAvatarThumbSdPath(guid: String): String {
        return storageManager.photosThumbDir + "/" + guid + ".jpg"
    }
}
