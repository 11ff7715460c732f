/*
 * Immutable quote value with optional author, image URL and bitmap; the bitmap defaults to null.
 */
package com.torlaria.gymup.feature.motivation.domain

import android.graphics.Bitmap

data class Quote(
    val id: Long,
    val phrase: String,
    val author: String?,
    val imgUrl: String?,
    val bitmap: Bitmap? = null
)
