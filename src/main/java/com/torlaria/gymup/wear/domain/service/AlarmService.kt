/*
 * Device alert abstraction: vibrate for a given number of milliseconds, or play a sound.
 */
package com.torlaria.gymup.wear.domain.service

interface AlarmService {
    fun vibrate(durationMs: Long)

    fun playSound()
}
