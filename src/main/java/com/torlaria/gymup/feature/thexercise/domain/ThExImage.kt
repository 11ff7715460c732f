package com.torlaria.gymup.feature.thexercise.domain

import android.graphics.Bitmap

/**
 * id is a var, so equality and hash change if it is reassigned.
 */
data class ThExImage(
    var id: String,
    var thumbBitmap: Bitmap? = null,
    /**
     * Path to the image on sdcard.
     */
    var originSdPath: String? = null
)
