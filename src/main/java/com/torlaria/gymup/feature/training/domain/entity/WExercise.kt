package com.torlaria.gymup.feature.training.domain.entity

import kotlin.math.roundToInt

/**
 * Maps effortAuto from the 1–5 range to 0–100, so 3 gives 50. Null gives 0.
 */
fun WExercise.effortAutoInPercents(): Int {
    return (effortAuto?.let {
        (it - 1f) / 4f * 100f
    } ?: 0f).roundToInt()
}
