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
