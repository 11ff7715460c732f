/*
 * Models a status reply: a success flag, optional pro and trainer flags with expiry strings, and
 * an error text.
 */
package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only success is required; missing nullable keys become null, and the key expiredOn fills
 * proExpiredOn.
 */
@JsonClass(generateAdapter = true)
data class AppStatusResponse(
    // "success":true/false
    @Json(name = "success")
    val success: Boolean,


    // "pro":true/false
    @Json(name = "pro")
    val pro: Boolean?,

    @Json(name = "expiredOn")
    val proExpiredOn: String?,

    // "trainer":true/false
    @Json(name = "trainer")
    val trainer: Boolean?,

    @Json(name = "trainerExpiredOn")
    val trainerExpiredOn: String?,

    @Json(name = "errorText")
    val errorText: String?,
)
