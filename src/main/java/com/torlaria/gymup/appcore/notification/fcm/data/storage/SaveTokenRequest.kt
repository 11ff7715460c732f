/*
 * Request body for PushApi.saveToken: Moshi writes each property under its snake_case key, and all
 * four values must be non-null strings.
 */
package com.torlaria.gymup.appcore.notification.fcm.data.storage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SaveTokenRequest(
    @Json(name = "app_id") val appId: String,
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "inst_id") val instId: String,
    @Json(name = "token") val token: String,
)
