/*
 * One group header in the workouts list, holding the workouts that belong to it and an optional
 * color for the label.
 */
package com.torlaria.gymup.feature.training.presentation.workouts.model

data class WorkoutGroup(
    val id: Long,
    val type: GroupType,
    val name: String,
    val comment: String?,
    val isExpandable: Boolean,
    val workoutItems: List<WorkoutItem>,
    val color: Int?
)
