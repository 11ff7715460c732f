@file:JvmName("BPhotoKt")

package com.torlaria.gymup.bphoto.domain

import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.utils.MediaHelper

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * False without touching the file system when no file name is set.
 */
fun BPhoto.isPhotoExistOnSD(): Boolean {
    return photoNameOnSD != null && File(fullPathOnSD).exists()
}

/** Формирование полного пути к файлу фото на SD */
val BPhoto.fullPathOnSD: String
    get() = StorageHelper.PHOTOS_DIR + "/" + photoNameOnSD

/** Если хранится в БД - кэширует само фото из `photo` БД */
fun BPhoto.cacheThumbnailBitmapIfNecessary() {
    // Decoded once; a null photo leaves the thumbnail null.
    if (cachedThumbnail != null) return

    photo?.let {
        cachedThumbnail = MediaHelper.getBitmapEconomy(it)
    }
}

/** Если хранится в SD карте - кэширует само фото с SD */
suspend fun BPhoto.cachePhotoBitmapIfNecessary() {
    if (cachedPhotoFromSD != null) return
    if (!isPhotoExistOnSD()) return

    // Decoding runs on the IO dispatcher, sampled toward 1280x720, then rotated by EXIF. A null
    // decode leaves the cache null, so the next call tries again.
    withContext(Dispatchers.IO) {
        val bmp = MediaHelper.decodeSampledBitmapFromSD(
            fullPathOnSD,
            reqWidth = 1280,
            reqHeight = 720
        )
        cachedPhotoFromSD = bmp?.let { MediaHelper.rotateImageByExif(it, fullPathOnSD) }
    }
}
