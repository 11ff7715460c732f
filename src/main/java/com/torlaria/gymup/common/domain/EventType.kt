/*
 * Three event kinds, starting a workout among them, with no attached data.
 */
package com.torlaria.gymup.common.domain

enum class EventType {
    START_WORKOUT,
    FINISH_WEXERCISE,
    ADD_SET
}
