/*
 * Holds one workout's values as a plain record; only id and startDateTime are required, and every
 * other field is nullable.
 */
package com.torlaria.gymup.training.data.storage.entity

/**
 * Being a data class, equality, hashing and copy cover all these fields, and every field except
 * userId is var, so it can change in place.
 */
data class WorkoutSt(
    var id: Long,
    val userId: Long?,
    var startDateTime: Long,
    var name: String?,
    var comment: String?,
    var landmark: String?,
    var dayId: Long?,
    var finishDateTime: Long?,
    var hardSense: Float?,
    var hardSenseAuto1: Float?,
    var hardSenseAuto2: Float?,
    var exercisesAmount: Int?,
    var setsAmount: Int?,
    var repsAmount: Int?,
    var tonnage: Float?,
    var distance: Float?,
    var time: Float?,
    var avgPulse: Float?,
    var calories: Float?,
    var plannedFrom: Long?,
    var plannedTo: Long?,
    var color: Int?
)
