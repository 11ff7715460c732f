package com.torlaria.gymup.feature.shared.domain

/** Common class holding basic information about exercise. */
open class BaseExercise(
    var id: Long,
    var hasChild: Boolean,

    // exercise in which superset placed; null if exercise is root
    var parentId: Long?,

    var isMeasureWeight: Boolean,
    var isMeasureDistance: Boolean,
    var isMeasureTime: Boolean,
    var isMeasureReps: Boolean,

    var rule: String?,
    var orderNum: Long,

    var thExerciseId: Long?,
    var restAfterWarming: Int?,
    var restAfterWorking: Int?,
    var restAfterExercise: Int?,
    var color: Int?,
    var oneRepMaxKg: Float?
)
