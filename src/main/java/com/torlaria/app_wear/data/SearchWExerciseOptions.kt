/*
 * Holds two nullable search fields, currentWExerciseId and step, which Moshi serializes under the
 * same JSON names.
 */
package com.torlaria.app_wear.data

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class SearchWExerciseOptions(
	@Json(name = "currentWExerciseId")
	var currentWExerciseId: Long?,
	@Json(name = "step")
	var step: Int?
)
