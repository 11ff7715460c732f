/*
 * Holds one exercise of a program day as a mutable data class. Each BaseExercise property it lists
 * is overridden by a constructor value here, so reads return these values rather than the fixed
 * arguments passed to the superclass constructor.
 */
package com.torlaria.gymup.feature.program.domain.entity

import com.torlaria.gymup.feature.shared.domain.BaseExercise

data class Exercise(
    override var id: Long,
    override var hasChild: Boolean,
    override var parentId: Long?,
    override var isMeasureWeight: Boolean, // measures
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
    Long.MIN_VALUE,
    false,
    null,
    false,
    false,
    false,
    false,
    null,
    System.currentTimeMillis(),
    null,
    null,
    null,
    null,
    null,
    null
)
