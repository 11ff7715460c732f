/*
 * Carries one exercise's settings as an immutable Kotlin data class, so equals, hashCode and copy
 * cover every property.
 */
package com.torlaria.gymup.feature.program.data.storage.entity

data class ExerciseSt(
    val id: Long,
    val dayId: Long,
    val hasChild: Boolean,
    val parentId: Long?,
    val thExerciseId: Long?,
    val rule: String?,
    val orderNum: Long,
    val restTime: Int?,
    val restTimeAfterWarming: Int?,
    val restTimeAfterExercise: Int?,
    val isMeasureWeight: Boolean,
    val isMeasureDistance: Boolean,
    val isMeasureTime: Boolean,
    val isMeasureReps: Boolean,
    val color: Int?,
    val oneRepMaxKg: Float?
)
