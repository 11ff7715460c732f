/*
 * Holds the four string identifiers sent as one JSON object, each mapped by @Json to a snake_case
 * key.
 */
package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppDataRequest(
    @Json(name = "appmetrica_device_id")
    var appmetricaDeviceId: String,
    @Json(name = "device_id")
    var deviceId: String,
    @Json(name = "inst_id")
    var instId: String,
    @Json(name = "deeplink")
    var deeplink: String,
)
