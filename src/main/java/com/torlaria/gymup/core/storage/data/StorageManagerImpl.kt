/*
 * Builds every path once at construction, from the app's external files directory and external
 * cache directory. On creation it also tries to make the folder tree, so later writers can expect
 * the folders to exist. The getters only return the stored strings. Backups and photos sit under
 * the files directory, while images, unsaved photos and the upload file sit under the cache
 * directory.
 */
package com.torlaria.gymup.core.storage.data

import android.content.Context
import com.torlaria.gymup.core.storage.StorageManager
import java.io.File
import timber.log.Timber

/**
 * Gets paths for different storages in the device.
 */
internal class StorageManagerImpl(context: Context) : StorageManager {
    /**
     * This can be null when external storage is unavailable, and the init block then skips
     * creating folders.
     */
    private val externalDir = context.getExternalFilesDir(null)
    private val externalCacheDir = context.externalCacheDir.toString()
    private val backupsDir = "$externalDir/backups"
    private val photosDir = "$externalDir/photos"
    private val photosThumbDir = "$photosDir/.thumbnails"
    private val IMAGES_DIR = "$externalCacheDir/images"
    private val imagesMan2Dir = "$IMAGES_DIR/man2"
    private val imagesMan3Dir = "$IMAGES_DIR/man3"
    private val unsavedPhotosDir = "$externalCacheDir/photos"
    private val tmpImagePath = "$IMAGES_DIR/tmp.jpg"
    private val resizedImageForUploadPath = "$externalCacheDir/upload.jpg"

    /**
     * The init block runs after every path property above is set, so the folder tree is built from
     * finished strings; any exception is swallowed.
     */
    init {
        externalDir?.let {
            runCatching { createFoldersTree() }
        }
    }
    
    override fun getBackupsDir(): String = backupsDir
    override fun getPhotosDir(): String = photosDir
    override fun getPhotosThumbDir(): String = photosThumbDir
    override fun getImagesMan2Dir(): String = imagesMan2Dir
    override fun getImagesMan3Dir(): String = imagesMan3Dir
    override fun getUnsavedPhotosDir(): String = unsavedPhotosDir
    override fun getTmpImagePath(): String = tmpImagePath
    override fun getResizedImageForUploadPath(): String = resizedImageForUploadPath
    
    private fun createFoldersTree(): Boolean {
        var result = true
        // Parents come before their children here, such as photos before .thumbnails and images
        // before man2 and man3, because mkdir makes only the last segment.
        val requiredDirs = listOf(
            getBackupsDir(),
            getPhotosDir(),
            getPhotosThumbDir(),
            IMAGES_DIR,
            getImagesMan2Dir(),
            getImagesMan3Dir(),
            getUnsavedPhotosDir()
        )
        requiredDirs.forEach { dir: String ->
            val file = File(dir)
            // Folders that already exist are skipped, so building this class again is harmless.
            if (!file.exists()) {
                try {
                    // A failed mkdir marks the result false, but the loop goes on to the remaining
                    // folders.
                    if (!file.mkdir()) result = false
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
        return result
    }
}
