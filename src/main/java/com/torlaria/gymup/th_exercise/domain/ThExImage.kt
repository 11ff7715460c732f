/*
 * Pairs an image id with an optional thumbnail and source path. isGif is true only when that path
 * is non-null and its extension equals ".gif".
 */
package com.torlaria.gymup.th_exercise.domain

import android.graphics.Bitmap
import com.torlaria.gymup.common.utils.getFileExtension

data class ThExImage(
    var id: String,
    var thumbBitmap: Bitmap? = null,
    var originSdPath: String? = null
)

val ThExImage.isGif: Boolean
    get() = originSdPath?.getFileExtension() == ".gif"
