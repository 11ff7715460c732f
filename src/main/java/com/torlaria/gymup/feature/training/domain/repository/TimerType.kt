/*
 * Distinguishes a timer running between sets from one between exercises.
 */
package com.torlaria.gymup.feature.training.domain.repository

enum class TimerType {
    BETWEEN_SETS,
    BETWEEN_EXERCISES
}
