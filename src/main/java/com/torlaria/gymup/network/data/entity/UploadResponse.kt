/*
 * Models an upload reply: a required success flag plus optional error text and URL, left null when
 * the JSON omits them.
 */
package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadResponse(
    @Json(name = "success")
    var success: Boolean,
    @Json(name = "errorText")
    var errorText: String? = null,
    @Json(name = "url")
    var url: String? = null
)
