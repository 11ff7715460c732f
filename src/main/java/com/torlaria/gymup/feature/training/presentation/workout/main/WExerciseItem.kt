/*
 * Pairs a workout exercise with whether its row is drawn as selected.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import com.torlaria.gymup.feature.training.domain.entity.WExercise

data class WExerciseItem(
    val wExercise: WExercise,
    val selected: Boolean = false
)
