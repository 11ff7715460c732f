package com.torlaria.gymup.feature.ai.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * dto класс, который конвертируется в JSON
 */
@JsonClass(generateAdapter = true)
data class AppData(
    @Json(name = "app_id")
    val appId: String,
    @Json(name = "device_id")
    val deviceId: String,
    @Json(name = "inst_id")
    val instId: String,
    @Json(name = "email")
    val email: String?,
    @Json(name = "app_status")
    val appStatus: Int,
    @Json(name = "lang")
    val lang: String
)
