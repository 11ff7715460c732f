@file:JvmName("FactKt")

package com.torlaria.gymup.feature.fact.domain

/**
 * A fact counts as opened for every workoutId except 0, which a never-opened fact gets.
 */
fun Fact.isOpened(): Boolean {
    return workoutId != 0L
}
