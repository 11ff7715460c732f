/*
 * Request body pairing app data with the current workout under snake_case keys; both are required.
 */
package com.torlaria.gymup.feature.ai.data

import com.torlaria.gymup.feature.ai.domain.WorkoutAI
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnalyzeWorkoutRequest(
    @Json(name = "app_data")
    val appData: AppData,
    @Json(name = "current_workout")
    val currentWorkout: WorkoutAI,
)
