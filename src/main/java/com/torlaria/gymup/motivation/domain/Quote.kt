/*
 * Holds one quote's text, optional author and image URL, and loaded bitmap.
 */
package com.torlaria.gymup.motivation.domain

import android.graphics.Bitmap

data class Quote(
    var id: Long,
    var phrase: String,
    var author: String?,
    var imgUrl: String?,
    var bitmap: Bitmap? = null
)
