/*
 * Holds a server reply for fetching one exercise: a success flag, an optional error text and an
 * optional shared exercise.
 */
package com.torlaria.gymup.feature.thexercise.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetThExerciseResponse(
    @Json(name = "success")
    val success: Boolean,
    @Json(name = "errorText")
    val errorText: String?,
    @Json(name = "sharedThExercise")
    val sharedThExercise: SharedThExercise?
)
