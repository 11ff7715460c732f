package com.torlaria.gymup.training.presentation.workouts.model

/** Группа тренировок */
data class WorkoutGroup (
    val id: Long,
    val type: GroupType,
    val name: String,
    val comment: String?,
    val isExpandable: Boolean,
    val workoutItems: List<WorkoutItem>,
    val color: Int?
)
