package com.torlaria.gymup.training.presentation.workouts.model

import com.torlaria.gymup.training.domain.entity.Workout

/** Элемент списка тренировок */
data class WorkoutItem (
    val workout: Workout,
    val year: Int = -1,
    val month: Int = -1,
    var selected: Boolean = false
)
