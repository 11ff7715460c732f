package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// Общий ответ сервера
@JsonClass(generateAdapter = true)
data class BackendResponse (
    @Json(name="success") val success: Boolean = false,
    @Json(name="errorText") val errorText: String? = null
)
