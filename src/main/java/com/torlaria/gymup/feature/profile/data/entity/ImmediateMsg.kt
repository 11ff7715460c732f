package com.torlaria.gymup.feature.profile.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Immediate message from server.
 */
@JsonClass(generateAdapter = true)
data class ImmediateMsg(
    @Json(name = "id") val id: Int,
    @Json(name = "importance") val importance: Int?,
    @Json(name = "title") val title: String?,
    @Json(name = "msg") val msg: String?,
    @Json(name = "button1Text") val button1Text: String?,
    @Json(name = "button1Link") val button1Link: String?,
    @Json(name = "button2Text") val button2Text: String?,
    @Json(name = "button2Link") val button2Link: String?
)
