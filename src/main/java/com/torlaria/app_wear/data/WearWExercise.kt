/*
 * Holds one exercise: name, strategy, flags for which of weight, distance, time and reps are
 * measured, optional units, step settings and mutable sets, serialized by Moshi.
 */
package com.torlaria.app_wear.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WearWExercise(
    var wExerciseId: Long?,

    var inSuperset: Boolean,
    var thExerciseName: String?,
    var strategy: String?,
    var weightMeasure: Boolean,
    var distanceMeasure: Boolean,
    var timeMeasure: Boolean,
    var repsMeasure: Boolean,
    var weightUnit: Int?,
    var distanceUnit: Int?,
    var timeUnit: Int?,
    var stepSettings: StepSettings,
    var landmark: String?,

    var sets: MutableList<WearSet>
)
