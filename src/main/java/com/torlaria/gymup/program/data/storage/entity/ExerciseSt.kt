/*
 * Mutable data holder for one exercise record; as a data class it gets value equality, copy and
 * component functions, and its nullable fields allow absent values.
 */
package com.torlaria.gymup.program.data.storage.entity

data class ExerciseSt(
    var id: Long,
    var dayId: Long,
    var hasChild: Boolean,
    var parentId: Long?,
    var thExerciseId: Long?,
    var rule: String?,
    var orderNum: Long,
    var restTime: Int?,
    var restTimeAfterWarming: Int?,
    var restTimeAfterExercise: Int?,
    var isMeasureWeight: Boolean,
    var isMeasureDistance: Boolean,
    var isMeasureTime: Boolean,
    var isMeasureReps: Boolean,
    var color: Int?,
    var oneRepMaxKg: Float?
)
