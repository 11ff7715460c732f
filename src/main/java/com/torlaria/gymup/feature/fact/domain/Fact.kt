/*
 * One fact's question and answer, linked to a workout by id.
 */
package com.torlaria.gymup.feature.fact.domain

data class Fact(
    var id: Long,
    var question: String?,
    var answer: String?,
    var workoutId: Long
)
