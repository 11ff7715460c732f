/*
 * Holds a workout's summary values as text, plus a numeric average effort; only exercisesSetsReps
 * is required.
 */
package com.torlaria.gymup.feature.training.domain.usecase

data class WorkoutStatData(
    val duration: String? = null,
    val tonnage: String? = null,
    val distance: String? = null,
    val exercisesSetsReps: String,
    val avgHsaPercents: String? = null,
    val avgEffortAuto: Float? = null
)
