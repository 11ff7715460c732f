/*
 * Holds one set's values for JSON exchange: two optional ids, a type, two required koef floats,
 * three Int units, optional measures and effort.
 */
package com.torlaria.gymup.common.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WearSet(
    val setId: Long?,
    val wExerciseId: Long?,
    val type: SetType,
    val weight: Float?,
    val koef1: Float,
    val koef2: Float,
    val weightUnit: Int,
    val distance: Float?,
    val distanceUnit: Int,
    val time: Float?,
    val timeUnit: Int,
    val reps: Float?,
    val effort: Effort?,
)
