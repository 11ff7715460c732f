/*
 * Holds a server reply: success is required, while errorText and url may be absent or null.
 */
package com.torlaria.gymup.training.model.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecordResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "errorText") var errorText: String?,
    @Json(name = "url") var url: String?
)
