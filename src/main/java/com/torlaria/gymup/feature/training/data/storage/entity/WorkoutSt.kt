/*
 * Holds one stored workout as an immutable value: only id and startDateTime are required, and
 * every other attribute, such as finish time, totals or planning bounds, may be null.
 */
package com.torlaria.gymup.feature.training.data.storage.entity

/**
 * As a data class, its equals, hashCode and copy cover all twenty-three properties, so two records
 * with the same id but any other differing field are unequal.
 */
data class WorkoutSt(
    val id: Long,
    val userId: Long?,
    val startDateTime: Long,
    val name: String?,
    val comment: String?,
    val landmark: String?,
    val dayId: Long?,
    val finishDateTime: Long?,
    val hardSense: Float?,
    val hardSenseAuto1: Float?,
    val hardSenseAuto2: Float?,
    val exercisesAmount: Int?,
    val setsAmount: Int?,
    val repsAmount: Int?,
    val tonnage: Float?,
    val distance: Float?,
    val time: Float?,
    val avgPulse: Float?,
    val calories: Float?,
    val plannedFrom: Long?,
    val plannedTo: Long?,
    val color: Int?,
    val aiAnalysis: String?
)
