/*
 * Payload of four nested sections. Moshi reads and writes it under the JSON keys app, device,
 * google_play and appmetrica.
 */
package com.torlaria.gymup.core.tracker.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackerDataRequest(
    @Json(name = "app")
    var appData: AppData,
    @Json(name = "device")
    var deviceData: DeviceData,
    @Json(name = "google_play")
    var googlePlayData: GooglePlayData,
    @Json(name = "appmetrica")
    var appmetricaData: AppmetricaData
)
