/*
 * Describes the device as an immutable record for Moshi JSON mapping; the androidId property uses
 * the key device_id, not its own name, and only operator and googleAid are nullable.
 */
package com.torlaria.gymup.appcore.tracker.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceData(
    @Json(name = "device_id")
    val androidId: String,
    @Json(name = "os")
    val os: String,
    @Json(name = "os_version")
    val osVersion: String,
    @Json(name = "brand")
    val brand: String,
    @Json(name = "model")
    val model: String,
    @Json(name = "locale")
    val locale: String,
    @Json(name = "time_zone_offset")
    val timeZoneOffset: Int,
    @Json(name = "operator")
    val operator: String?,
    @Json(name = "google_aid")
    val googleAid: String?,
)
