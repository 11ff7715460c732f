/*
 * Holds the app status reply: a required success flag plus an optional pro flag and error text.
 */
package com.torlaria.gymup.app_user.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppStatus(
    @Json(name = "success") val success: Boolean, // like "success": true
    @Json(name = "pro") val pro: Boolean?,
    @Json(name = "errorText") val errorText: String?,
)
