/*
 * Wraps an optional WearWorkout with a required format version and two required flags, pro and
 * prevOrNextExerciseAllowed.
 */
package com.torlaria.gymup.common.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WearWorkoutResponse(
    val formatVersion: Int,
    val pro: Boolean,
    val prevOrNextExerciseAllowed: Boolean,
    val wearWorkout: WearWorkout?
)
