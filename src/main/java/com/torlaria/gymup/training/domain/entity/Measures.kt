/*
 * Holds four independent measure flags, and amount() counts how many of them are true.
 */
package com.torlaria.gymup.training.domain.entity

data class Measures(
    val weight: Boolean,
    val distance: Boolean,
    val time: Boolean,
    val reps: Boolean
)
