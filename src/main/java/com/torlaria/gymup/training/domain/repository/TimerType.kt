/*
 * Names the two timer kinds: between sets and between exercises.
 */
package com.torlaria.gymup.training.domain.repository

enum class TimerType {
    BETWEEN_SETS,
    BETWEEN_EXERCISES
}
