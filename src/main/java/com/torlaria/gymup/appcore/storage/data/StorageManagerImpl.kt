/*
 * Builds each storage path by joining text onto the external files directory or the external cache
 * directory, then creates the directory tree once when the object is constructed. Paths are fixed
 * at construction and are never recomputed. Folder creation runs only when the external files
 * directory is available.
 */
package com.torlaria.gymup.appcore.storage.data

import android.content.Context
import com.torlaria.gymup.appcore.storage.StorageManager
import java.io.File
import timber.log.Timber

class StorageManagerImpl(context: Context): StorageManager {
    /**
     * This value is nullable, so the init block checks it before any folder is created.
     */
    private val externalDir = context.getExternalFilesDir(null)
    private val externalCacheDir = context.externalCacheDir.toString()

    override val backupsDir = "$externalDir/backups"
    override val photosDir = "$externalDir/photos"
    override val photosThumbDir = "$photosDir/.thumbnails"

    private val imagesDir = "$externalCacheDir/images"
    override val imagesMan2Dir = "$imagesDir/man2"
    override val imagesMan3Dir = "$imagesDir/man3"

    override val unsavedPhotosDir = "$externalCacheDir/photos"
    override val tmpImagePath = "$imagesDir/tmp.jpg"
    override val resizedImageForUploadPath = "$externalCacheDir/upload.jpg"

    init {
        // Create necessary folders only if the external files dir is available
        externalDir?.let {
            // runCatching discards any exception and the Boolean result, so folder errors never
            // escape the constructor.
            runCatching { createFoldersTree() }
        }
    }

    private fun createFoldersTree(): Boolean {
        // Order matters because mkdir creates only one level: photosDir comes before
        // photosThumbDir, and imagesDir comes before man2 and man3.
        val dirs = arrayListOf(
            backupsDir, photosDir, photosThumbDir,
            imagesDir, imagesMan2Dir, imagesMan3Dir, unsavedPhotosDir
        )
        // Every folder is attempted even if an earlier one fails
        var allCreated = true
        for (dir in dirs) {
            val file = File(dir)
            if (!file.exists()) {
                try {
                    // A false result, for example because a parent is missing, clears the flag
                    // while the loop goes on.
                    if (!file.mkdir()) {
                        allCreated = false
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
        return allCreated
    }
}
