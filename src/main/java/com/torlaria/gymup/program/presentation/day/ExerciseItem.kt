/*
 * Pairs an Exercise with the row's selection flag, which defaults to unselected.
 */
package com.torlaria.gymup.program.presentation.day

import com.torlaria.gymup.program.domain.entity.Exercise

data class ExerciseItem (
  val exercise: Exercise,
  val selected: Boolean = false
)
