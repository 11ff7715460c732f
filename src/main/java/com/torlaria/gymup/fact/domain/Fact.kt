package com.torlaria.gymup.fact.domain

data class Fact(
    var id: Long,
    var question: String?,
    var answer: String?,
    var workoutId: Long
)

/**
 * A fact counts as opened whenever its workoutId is anything other than 0.
 */
fun Fact.isOpened(): Boolean = workoutId != 0L
