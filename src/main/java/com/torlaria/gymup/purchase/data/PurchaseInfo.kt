/*
 * Carries the backend purchase status mapped from JSON; the Pro flag is read from the required
 * field success.
 */
package com.torlaria.gymup.purchase.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PurchaseInfo(
    /** признак Pro приходит в поле success */
    @Json(name = "success") val pro: Boolean,
    @Json(name = "expiredOn") val proExpiredOn: String?,
    @Json(name = "trainer") val trainer: Boolean?,
    @Json(name = "trainerExpiredOn") val trainerExpiredOn: String?
)
