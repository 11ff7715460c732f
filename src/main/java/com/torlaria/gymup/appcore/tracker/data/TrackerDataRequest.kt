/*
 * Groups app, device, Google Play and appmetrica data into one JSON object under those four keys,
 * each a nested object; all four properties are non-null.
 */
package com.torlaria.gymup.appcore.tracker.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackerDataRequest(
        @Json(name = "app")
        val appData: AppData,
        @Json(name = "device")
        val deviceData: DeviceData,
        @Json(name = "google_play")
        val googlePlayData: GooglePlayData,
        @Json(name = "appmetrica")
        val appmetricaData: AppmetricaData
)
