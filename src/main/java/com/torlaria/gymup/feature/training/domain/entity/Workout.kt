package com.torlaria.gymup.feature.training.domain.entity

/**
 * All timestamps are epoch milliseconds; finishDateTime is null until the workout ends, and null
 * statistics read as zero in the extension functions.
 */
data class Workout(
    var id: Long,
    // user's id
    var userId: Long?,
    var dayId: Long?,
    var startDateTime: Long,
    var finishDateTime: Long?,
    // custom name (may be null)
    var name: String?,
    // landmark (may be null)
    var landmark: String?,
    // some comments (may be null)
    var comment: String?,

    // planning
    var plannedFrom: Long?,
    var plannedTo: Long?,

    var color: Int?,

    // *** statistics ***
    var effortAuto1: Float?,
    var effortAuto2: Float?,
    var tonnageKg: Float?,
    var distanceM: Float?,
    var exercisesAmount: Int?,
    var setsAmount: Int?,
    var repsAmount: Int?,

    var avgPulse: Float?,
    var calories: Float?,

    var aiAnalysis: String?,
)
