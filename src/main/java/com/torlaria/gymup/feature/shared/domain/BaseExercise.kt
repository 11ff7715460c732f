package com.torlaria.gymup.feature.shared.domain

/** Common class holding basic information about exercise. */
open class BaseExercise(
    open var id: Long,
    open var hasChild: Boolean,

    // exercise in which superset placed; null if exercise is root
    open var parentId: Long?,

    open var isMeasureWeight: Boolean,
    open var isMeasureDistance: Boolean,
    open var isMeasureTime: Boolean,
    open var isMeasureReps: Boolean,

    open var rule: String?,
    open var orderNum: Long,

    open var thExerciseId: Long?,
    open var restAfterWarming: Int?,
    open var restAfterWorking: Int?,
    open var restAfterExercise: Int?,
    open var color: Int?,
    open var oneRepMaxKg: Float?
)
