/*
 * Pairs an Exercise with a selection flag that defaults to false.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import com.torlaria.gymup.feature.program.domain.entity.Exercise

data class ExerciseItem(
    val exercise: Exercise,
    val selected: Boolean = false
)
