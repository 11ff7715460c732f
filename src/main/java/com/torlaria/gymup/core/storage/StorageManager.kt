/*
 * Exposes, as plain strings, the paths used for backups, photos, thumbnails, cached images and
 * temporary image files.
 */
package com.torlaria.gymup.core.storage

interface StorageManager {
    fun getBackupsDir(): String
    fun getPhotosDir(): String
    fun getPhotosThumbDir(): String
    fun getImagesMan2Dir(): String
    fun getImagesMan3Dir(): String
    fun getUnsavedPhotosDir(): String
    fun getTmpImagePath(): String
    fun getResizedImageForUploadPath(): String
}
