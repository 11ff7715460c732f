package com.torlaria.gymup.feature.clipboard.data

import com.torlaria.gymup.feature.shared.domain.BaseExercise

/**
 * Класс для хранения скопированного упражнения и его дочерних элементов (если есть).
 */
data class CopiedExercise(
    val rootExercise: BaseExercise,
    val childExercises: List<BaseExercise>?
)
