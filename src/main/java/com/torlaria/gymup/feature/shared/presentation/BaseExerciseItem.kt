/*
 * Pairs an exercise with a selection flag, unselected by default.
 */
package com.torlaria.gymup.feature.shared.presentation

import com.torlaria.gymup.feature.shared.domain.BaseExercise

data class BaseExerciseItem(val baseExercise: BaseExercise, val selected: Boolean = false)
