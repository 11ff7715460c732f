/*
 * Holds one exercise placed in a program day: the shared exercise fields from BaseExercise plus
 * the owning day's id and an optional tag.
 */
package com.torlaria.gymup.program.domain.entity

import com.torlaria.gymup.exercise.domain.BaseExercise

/**
 * Every BaseExercise property is overridden, so reads use this class's own values, not the fixed
 * defaults passed to BaseExercise; equals, hashCode and copy cover exactly these parameters.
 */
data class Exercise(
    override var id: Long,
    override var hasChild: Boolean,
    override var parentId: Long?,
    override var isMeasureWeight: Boolean,
    override var isMeasureDistance: Boolean,
    override var isMeasureTime: Boolean,
    override var isMeasureReps: Boolean,
    override var rule: String?,
    override var orderNum: Long,
    override var thExerciseId: Long?,
    override var restAfterWarming: Int?,
    override var restAfterWorking: Int?,
    override var restAfterExercise: Int?,
    override var color: Int?,
    override var oneRepMaxKg: Float?,
    var dayId: Long,
    var tag: String? = null,
) : BaseExercise(
    id = Long.MIN_VALUE,
    hasChild = false,
    parentId = null,
    isMeasureWeight = false,
    isMeasureDistance = false,
    isMeasureTime = false,
    isMeasureReps = false,
    rule = null,
    orderNum = System.currentTimeMillis(),
    thExerciseId = null,
    restAfterWarming = null,
    restAfterWorking = null,
    restAfterExercise = null,
    color = null,
    oneRepMaxKg = null
)
