/*
 * Data for one exercise in a workout, sent as JSON and read back by WearWExerciseJsonAdapter. It
 * carries flags for which measures apply, optional unit codes, step settings and the list of sets.
 */
package com.torlaria.gymup.common.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WearWExercise(
    val wExerciseId: Long?,
    val inSuperset: Boolean,
    val thExerciseName: String?,
    val strategy: String?,
    val weightMeasure: Boolean,
    val distanceMeasure: Boolean,
    val timeMeasure: Boolean,
    val repsMeasure: Boolean,
    val weightUnit: Int?,
    val distanceUnit: Int?,
    val timeUnit: Int?,
    val stepSettings: StepSettings,
    val landmark: String?,
    val sets: List<WearSet>,
)
