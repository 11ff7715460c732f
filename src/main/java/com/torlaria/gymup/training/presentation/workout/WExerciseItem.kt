/*
 * Pairs a workout exercise with whether its row is currently selected.
 */
package com.torlaria.gymup.training.presentation.workout

import com.torlaria.gymup.training.domain.entity.WExercise

data class WExerciseItem(
    val wExercise: WExercise,
    val selected: Boolean = false
)
