/*
 * Enumerates the two alarm kinds: a main and a preparatory one.
 */
package com.torlaria.gymup.training.domain.repository

enum class AlarmType {
    MAIN_ALARM,
    PREPARATORY_ALARM
}
