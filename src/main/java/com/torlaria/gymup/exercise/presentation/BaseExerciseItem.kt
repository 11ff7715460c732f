/*
 * Pairs a base exercise with a mutable selection flag, initially unselected.
 */
package com.torlaria.gymup.exercise.presentation

import com.torlaria.gymup.exercise.domain.BaseExercise

data class BaseExerciseItem(
    var baseExercise: BaseExercise,
    var selected: Boolean = false
)
