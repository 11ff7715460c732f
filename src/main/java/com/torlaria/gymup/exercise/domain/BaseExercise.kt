package com.torlaria.gymup.exercise.domain

/**
 * Measure flags are independent, so any combination may be set. Null rest values mean automatic
 * rest.
 */
open class BaseExercise(
    var id: Long,
    var hasChild: Boolean, // means exercise consist of superset
    var parentId: Long?,  // not null means exercise inside superset
    var isMeasureWeight: Boolean,
    var isMeasureDistance: Boolean,
    var isMeasureTime: Boolean,
    var isMeasureReps: Boolean,
    var rule: String?, // progression rule
    var orderNum: Long,
    var thExerciseId: Long?,
    var restAfterWarming: Int?, // seconds, null means auto
    var restAfterWorking: Int?, // seconds, null means auto
    var restAfterExercise: Int?, // seconds, null = auto
    var color: Int?,
    var oneRepMaxKg: Float?
)
