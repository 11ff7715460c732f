/*
 * Holds a server reply with a required success flag, optional error text and an optional
 * SharedThExercise, mapped by Moshi.
 */
package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetThExerciseResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "errorText") var errorText: String?,
    @Json(name = "sharedThExercise") var sharedThExercise: SharedThExercise?
)
