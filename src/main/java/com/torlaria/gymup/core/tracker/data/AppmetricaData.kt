/*
 * Carries the AppMetrica device id, which Moshi maps to the appmetrica_device_id key.
 */
package com.torlaria.gymup.core.tracker.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppmetricaData(
    @Json(name = "appmetrica_device_id")
    var appmetricaDeviceId: String
)
