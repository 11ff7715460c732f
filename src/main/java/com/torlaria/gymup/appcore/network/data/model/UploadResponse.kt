package com.torlaria.gymup.appcore.network.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * success has no default, so a payload without it cannot be parsed.
 */
@JsonClass(generateAdapter = true)
data class UploadResponse(

    @Json(name = "success")
    val success: Boolean,

    @Json(name = "errorText")
    val errorText: String? = null,

    @Json(name = "url")
    val url: String? = null
)
