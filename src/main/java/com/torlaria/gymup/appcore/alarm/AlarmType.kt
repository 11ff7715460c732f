/*
 * Names the two alarm kinds that AlarmService schedules and emits: main and preparatory.
 */
package com.torlaria.gymup.appcore.alarm

enum class AlarmType {
    MAIN_ALARM, PREPARATORY_ALARM
}
