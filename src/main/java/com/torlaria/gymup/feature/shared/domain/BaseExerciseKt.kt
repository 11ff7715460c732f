@file:JvmName("BaseExerciseKt")

package com.torlaria.gymup.feature.shared.domain

/** Measure type codes */
const val MEASURE_WEIGHT_METRIC = 1
const val MEASURE_TIME = 2
const val MEASURE_DISTANCE_METRIC = 3
const val MEASURE_REPS = 4
const val MEASURE_WEIGHT_IMPERIAL = 5
const val MEASURE_DISTANCE_IMPERIAL = 6

/**
 * isRoot and isInsideSuperset are exact complements, both decided only by parentId.
 */
fun BaseExercise.isRoot() = parentId == null

fun BaseExercise.isInsideSuperset() = parentId != null

/**
 * Variant number sent to the iOS watch: 1 weight*reps (or weight or reps alone), 2 time,
 * 3 distance, 4 distance*time, 5 weight*time, 0 unknown. Pairs are tested before single measures.
 */
fun BaseExercise.getMeasureForIos(): Int {
    return when {
        isMeasureWeight && isMeasureReps -> 1
        isMeasureDistance && isMeasureTime -> 4
        isMeasureWeight && isMeasureTime -> 5
        isMeasureDistance -> 3
        isMeasureTime -> 2
        isMeasureWeight || isMeasureReps -> 1
        else -> 0
    }
}
