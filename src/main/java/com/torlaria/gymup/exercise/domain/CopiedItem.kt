package com.torlaria.gymup.exercise.domain

/**
 * childExercises is null when the copied root has no children.
 */
data class CopiedItem(
    val rootExercise: BaseExercise,
    val childExercises: List<BaseExercise>?
)
