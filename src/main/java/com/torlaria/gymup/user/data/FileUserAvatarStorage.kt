/*
 * Keeps each user's avatar as a JPEG named after the user's guid. The full image lives under
 * StorageHelper.PHOTOS_DIR and a smaller copy under StorageHelper.PHOTOS_THUMB_DIR. A temporary
 * image is moved into the origin location, and the thumbnail is then derived from that origin file
 * through MediaHelper, so the origin must exist before a thumbnail can be made. Lookups return a
 * path only when the file is on disk.
 */
package com.torlaria.gymup.user.data

import android.graphics.Bitmap

import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.utils.MediaHelper

import java.io.File

/**
 * {@link UserAvatarStorage} implementation
 */
class FileUserAvatarStorage : UserAvatarStorage {

    override fun getExistOriginPath(guid: String): String? {
        val file = File(getAvatarOriginSdPath(guid))
        if (file.exists()) return file.path
        return null
    }


    override fun getExistThumbPath(guid: String): String? {
        val file = File(getAvatarThumbSdPath(guid))
        // A thumb of 100,000 bytes or more counts as absent: a 150,000-byte file yields null,
        // which makes UserRepoImpl rebuild it from the origin.
        if (file.exists() && file.length() < 100 * 1000)
            return file.path
        return null
    }

    override fun useTempImageAsAvatar(guid: String, tmpFilePath: String): String {
        val tmpFile = File(tmpFilePath)
        val avatarFile = File(getAvatarOriginSdPath(guid))
        // The Boolean from renameTo is not checked, and the target path is returned either way.
        tmpFile.renameTo(avatarFile)
        return avatarFile.path
    }

    override fun createAvatarThumbByOrigin(guid: String): String? {
        val originPath = getAvatarOriginSdPath(guid)
        // Each step below can yield null, and any null along the chain ends in a null result.
        val bmEconomy = MediaHelper.getBitmapEconomy(
            File(originPath)
        )
        var bmThumb: Bitmap? = null
        if (bmEconomy != null) bmThumb = MediaHelper.extractThumbnail(bmEconomy, 200)

        if (bmThumb != null)
            // Orientation is read from the origin file's EXIF, since a decoded Bitmap carries no
            // EXIF data.
            bmThumb = MediaHelper.rotateImageByExif(bmThumb, originPath)

        if (bmThumb != null) {
            val thumbFile = File(getAvatarThumbSdPath(guid))
            MediaHelper.saveBitmapToFile(bmThumb, thumbFile)
            // The file's presence, not any result from saveBitmapToFile, decides whether a path is
            // returned.
            if (thumbFile.exists()) return thumbFile.path
        }
        return null
    }


    //region Private

    /**
     * Add to constant StorageHelper.PHOTOS_DIR this guid as file name (stored in *.jpg format)
     */
    private fun getAvatarOriginSdPath(guid: String) =
        StorageHelper.PHOTOS_DIR + "/$guid.jpg"

    /**
     * Add to constant StorageHelper.PHOTOS_THUMB_DIR this guid as file name (stored in *.jpg format)
     */
    private fun getAvatarThumbSdPath(guid: String) =
        StorageHelper.PHOTOS_THUMB_DIR + "/$guid.jpg"

    //endregion

}
