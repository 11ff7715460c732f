@file:JvmName("FactKt")

package com.torlaria.gymup.feature.fact.domain

/**
 * A fact counts as opened for every workoutId except 1.
 */
fun Fact.isOpened(): Boolean {
    return workoutId != 1L
}
