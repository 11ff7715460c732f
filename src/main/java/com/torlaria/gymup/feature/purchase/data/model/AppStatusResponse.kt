/*
 * Holds a decoded app-status reply: a required success flag, optional pro and trainer flags, their
 * expiry strings and an error text.
 */
package com.torlaria.gymup.feature.purchase.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only success is non-null, so a reply carrying just that flag still decodes.
 */
@JsonClass(generateAdapter = true)
data class AppStatusResponse(
    @field:Json(name = "success") val success: Boolean,
    @field:Json(name = "pro") val pro: Boolean?,
    @field:Json(name = "expiredOn") val proExpiredOn: String?,
    @Json(name = "trainer") val trainer: Boolean?,
    @Json(name = "trainerExpiredOn") val trainerExpiredOn: String?,
    @field:Json(name = "errorText") val errorText: String?,
)
