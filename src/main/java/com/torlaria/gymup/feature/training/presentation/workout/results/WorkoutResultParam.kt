/*
 * One labeled result row, with value text, difference text and an optional color resource.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

data class WorkoutResultParam(
    val title: String,
    val valStr: String?,
    val diffStr: String?,
    val diffStrColorRes: Int?
)
