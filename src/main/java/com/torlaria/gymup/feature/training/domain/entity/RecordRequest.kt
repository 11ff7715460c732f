/*
 * JSON body for TrainingApi.shareRecord, with every value sent as a string.
 */
package com.torlaria.gymup.feature.training.domain.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter, and the Json names set the wire keys, so thExerciseName is sent as
 * "exercise".
 */
@JsonClass(generateAdapter = true)
data class RecordRequest(
    @Json(name = "lang") val lang: String,
    @Json(name = "name") val name: String,
    @Json(name = "exercise") val thExerciseName: String,
    @Json(name = "date") val date: String,
    @Json(name = "value") val value: String,
    @Json(name = "unit") val unit: String
)
