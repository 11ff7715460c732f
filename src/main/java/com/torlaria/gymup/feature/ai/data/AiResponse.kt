/*
 * Moshi-mapped reply with a success flag, optional error code and text, and an optional answer;
 * every property has a default, so absent keys fall back to false or null.
 */
package com.torlaria.gymup.feature.ai.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiResponse(
    @Json(name = "success")
    val success: Boolean = false,
    @Json(name = "errorCode")
    val errorCode: Int? = null,
    @Json(name = "errorText")
    val errorText: String? = null,
    @Json(name = "answer")
    val answer: String? = null
)
