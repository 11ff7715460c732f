/*
 * Carries a workout's required id along with an optional last event time and type, alarm time,
 * exercise and exercise error.
 */
package com.torlaria.gymup.common.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WearWorkout(
    val workoutId: Long,
    val lastEventTime: Long?,
    val lastEventType: EventType?,
    val alarmTime: Long?,
    val wearWExercise: WearWExercise?,
    val wearWExerciseError: WearWExerciseError?
)
