/*
 * Purchase status model: the required pro flag comes from the JSON key success, and its expiry
 * from expiredOn.
 */
package com.torlaria.gymup.feature.purchase.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PurchaseInfo(
    @Json(name = "success") val pro: Boolean,
    @Json(name = "expiredOn") val proExpiredOn: String?,
    @Json(name = "trainer") val trainer: Boolean?,
    @Json(name = "trainerExpiredOn") val trainerExpiredOn: String?,
)
