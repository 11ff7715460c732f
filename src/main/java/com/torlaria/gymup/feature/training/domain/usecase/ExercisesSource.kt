package com.torlaria.gymup.feature.training.domain.usecase

/**
 * From which source exercises should be.
 */
enum class ExercisesSource {
    BY_WORKOUT, // by workout with its program inclusive
    BY_PROGRAM // only by wp
}
