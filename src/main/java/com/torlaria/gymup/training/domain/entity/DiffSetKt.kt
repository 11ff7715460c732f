/*
 * Counts how many of the four Measures flags are true, giving zero to four.
 */
@file:JvmName("DiffSetKt")

package com.torlaria.gymup.training.domain.entity

fun Measures.amount(): Int {
    var size = 0
    if (weight) size++
    if (distance) size++
    if (time) size++
    if (reps) size++
    return size
}
