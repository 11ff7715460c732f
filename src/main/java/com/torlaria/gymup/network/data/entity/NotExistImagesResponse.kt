package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// Ответ

@JsonClass(generateAdapter = true)
data class NotExistImagesResponse(
    @Json(name = "success") var success: Boolean,
    @Json(name = "errorText") var errorText: String? = null,
    @Json(name = "images") var images: List<String>
)
