/*
 * Four flags saying which measures apply; amount() counts the true ones.
 */
package com.torlaria.gymup.feature.training.domain.entity

data class Measures(
    val weight: Boolean,
    val distance: Boolean,
    val time: Boolean,
    val reps: Boolean
)
