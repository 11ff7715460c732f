/*
 * Holds a copied exercise plus its superset children, or null children otherwise.
 */
package com.torlaria.gymup.common.data

import com.torlaria.gymup.exercise.domain.BaseExercise

data class CopiedExercise(
    val rootExercise: BaseExercise,
    val childExercises: List<BaseExercise>? // if superset
)
