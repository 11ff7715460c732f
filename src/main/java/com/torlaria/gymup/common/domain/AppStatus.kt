/*
 * Moshi-mapped status reply: a required success flag, plus an optional pro flag, expiry text and
 * error text.
 */
package com.torlaria.gymup.common.domain

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppStatus(
    @Json(name = "success")
    val success: Boolean,
    @Json(name = "pro")
    val pro: Boolean?,
    @Json(name = "expiredOn")
    val expiredOn: String?,
    @Json(name = "errorText")
    val errorText: String?
)
