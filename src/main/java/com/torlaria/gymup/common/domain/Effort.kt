/*
 * Five effort levels, from warming up to the limit, each with a fixed id from 1 to 5.
 */
package com.torlaria.gymup.common.domain

/**
 * Уровень усилия
 */
enum class Effort {
    EFFORT_WARMING,
    EFFORT_EASY,
    EFFORT_NORMAL,
    EFFORT_HARD,
    EFFORT_LIMIT,
    ;

    val id: Int get() = when(this) {
        EFFORT_WARMING -> 1
        EFFORT_EASY -> 2
        EFFORT_NORMAL -> 3
        EFFORT_HARD -> 4
        EFFORT_LIMIT -> 5
    }
}
