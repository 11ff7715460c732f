/*
 * Pairs a copied root exercise with its children, null for non-supersets.
 */
package com.torlaria.gymup.exercise.domain

import com.torlaria.gymup.feature.shared.domain.BaseExercise

data class CopiedItem(
    val rootExercise: BaseExercise,
    val childExercises: List<BaseExercise>?
)
