/*
 * Contract that exposes storage locations as path strings: several directories plus two single
 * file paths.
 */
package com.torlaria.gymup.appcore.storage

interface StorageManager {
    val backupsDir: String
    val photosDir: String
    val photosThumbDir: String
    val unsavedPhotosDir: String
    val imagesMan2Dir: String
    val imagesMan3Dir: String
    val tmpImagePath: String
    val resizedImageForUploadPath: String
}
