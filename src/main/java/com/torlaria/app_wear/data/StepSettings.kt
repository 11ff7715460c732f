package com.torlaria.app_wear.data

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * Step + and - for changing weight, distance, time at watch
 */
@Keep
@JsonClass(generateAdapter = true)
data class StepSettings(
	var weightStep: Float,
	var distanceStep: Float,
	var timeStep: Float,
	var repsStep: Float,
)
