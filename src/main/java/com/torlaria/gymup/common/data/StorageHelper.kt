/*
 * Builds the app's storage paths from the external files and cache directories and creates the
 * folder tree on request. The Context comes lazily from Koin, but the path properties read it
 * while the object initializes, so Koin must provide a Context before anything first touches
 * StorageHelper. init creates the folders only when external storage is mounted, and it should run
 * before code writes into them. The other helpers copy one file into another and swap the names of
 * two files.
 */
package com.torlaria.gymup.common.data

import android.content.Context
import android.os.Environment
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object StorageHelper {
    private val context: Context by KoinJavaComponent.inject(Context::class.java)

    private val externalDir = context.getExternalFilesDir(null).toString()
    private val externalCacheDir = context.externalCacheDir.toString()

    val BACKUPS_DIR = "$externalDir/backups"

    val PHOTOS_DIR = "$externalDir/photos"
    val PHOTOS_THUMB_DIR = "$PHOTOS_DIR/.thumbnails"
    private val IMAGES_DIR = "$externalCacheDir/images"
    val IMAGES_MAN2_DIR = "$IMAGES_DIR/man2"
    val IMAGES_MAN3_DIR = "$IMAGES_DIR/man3"
    val UNSAVED_PHOTOS_DIR = "$externalCacheDir/photos"

    val TMP_IMAGE_PATH = "$IMAGES_DIR/tmp.jpg"
    val RESIZED_IMAGE_FOR_UPLOAD_PATH = "$externalCacheDir/upload.jpg"

    // checks
    private var sSdMounted: Boolean? = null

    fun init() {
        if (isSdMounted())
            createFoldersTree()
    }

    /**
     * Reads the external storage state once and caches it for the life of the process, so a later
     * mount or unmount is not seen.
     */
    fun isSdMounted(): Boolean {
        if (sSdMounted == null) {
            sSdMounted = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        }
        return sSdMounted!!
    }

    fun isFileExists(path: String) = File(path).exists()

    // copies file
    fun copyFileIfPossible(srcFile: File, dstFile: File): Boolean {
        // Copies the whole source from position 0 into the destination, which FileOutputStream
        // creates or truncates; any exception, such as a missing source, yields false.
        return try {
            val fis = FileInputStream(srcFile)
            val fos = FileOutputStream(dstFile)
            fis.channel.transferTo(0, fis.channel.size(), fos.channel)
            fis.close()
            fos.close()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Creates all necessary folders.
     * @return true if all folders were created successfully
     */
    private fun createFoldersTree(): Boolean {
        var result = true
        // mkdir creates only one level, so each parent is listed before its children, e.g.
        // PHOTOS_DIR before PHOTOS_THUMB_DIR and IMAGES_DIR before the man2 and man3 folders.
        val folders = mutableListOf<String>(
            BACKUPS_DIR,
            PHOTOS_DIR, PHOTOS_THUMB_DIR,
            IMAGES_DIR, IMAGES_MAN2_DIR, IMAGES_MAN3_DIR,
            UNSAVED_PHOTOS_DIR
        )
        for (dirPath in folders) {
            val dir = File(dirPath)
            if (!dir.exists()) {
                try {
                    if (!dir.mkdir()) result = false
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
        return result
    }

    fun swapName(file1: File, file2: File): Boolean {
        var result = false
        if (file1.exists() and file2.exists()) {
            // Swaps through a temporary file named tmp in file1's directory. For files a and b, a
            // becomes tmp, b becomes a, then tmp becomes b, and && stops at the first rename that
            // fails.
            val t = File(file1.parent, "tmp")
            result = file1.renameTo(t) && file2.renameTo(file1) && t.renameTo(file2)
        }
        return result
    }
}
