package com.torlaria.gymup.feature.training.data.storage.entity

/**
 * Storage entity for one row of the set_ table. workoutId is the set_.workout_id column, which
 * holds the id of the exercise in the workout. Weight is in kg, distance in m, time in minutes.
 */
data class WSetSt(
    val id: Long,
    val workoutId: Long,
    val weight: Float?,
    val reps: Float?,
    val time: Float?,
    val distance: Float?,
    val hardSense: Int?,
    val finishDateTime: Long,
    val comment: String?,
    val koef1: Float?,
    val koef2: Float?,
    val bindTime: Long?
)
