/*
 * Wraps a single required, non-null device identifier string serialized under
 * appmetrica_device_id.
 */
package com.torlaria.gymup.appcore.tracker.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppmetricaData(
    @Json(name = "appmetrica_device_id")
    val appmetricaDeviceId: String
)
