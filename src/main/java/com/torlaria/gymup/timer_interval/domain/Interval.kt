/*
 * Holds one timed phase as a type code, a length in seconds and a count of the seconds elapsed so
 * far.
 */
package com.torlaria.gymup.timer_interval.domain

class Interval(
    val type: Int, val duration: Int
) {
    companion object {
        const val INTERVAL_TYPE_PREPARATION = 1
        const val INTERVAL_TYPE_WORK = 2
        const val INTERVAL_TYPE_REST = 3
        const val INTERVAL_TYPE_FINISH = 5
    }

    private var goneSeconds = 0

    var active = false

    val leftSeconds
        get() = duration - goneSeconds

    fun addSecond() {
        goneSeconds++
    }

    val isExpired: Boolean
        get() {
            // A zero duration counts as expired before any second is added.
            return goneSeconds >= duration
        }
}
