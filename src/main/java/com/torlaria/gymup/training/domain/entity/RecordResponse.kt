/*
 * Response model with a required success flag plus optional error text and URL, keyed by JSON
 * names.
 */
package com.torlaria.gymup.training.domain.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecordResponse(
    @Json(name = "success")
    val success: Boolean,
    @Json(name = "errorText")
    var errorText: String?,
    @Json(name = "url")
    var url: String?
)
