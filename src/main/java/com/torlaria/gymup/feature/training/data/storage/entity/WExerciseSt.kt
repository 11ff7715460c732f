/*
 * Immutable record tied to a trainingId, holding an optional parentId with a hasChild flag, an
 * orderNum, rest times, four measure flags and nullable totals such as tonnage, distance and time.
 */
package com.torlaria.gymup.feature.training.data.storage.entity

/**
 * As a data class, equals, hashCode and copy cover all 28 constructor fields.
 */
data class WExerciseSt(
    val id: Long,
    val trainingId: Long,
    val hasChild: Boolean,
    val parentId: Long?,
    val thExerciseId: Long?,
    val equipCfgId: Long?,
    val rule: String?,
    val comment: String?,
    val orderNum: Long,
    val finishDateTime: Long?,
    val restTime: Int?,
    val restTimeAfterWarming: Int?,
    val restTimeAfterExercise: Int?,
    val hardSense: Int?,
    val isMeasureWeight: Boolean,
    val isMeasureDistance: Boolean,
    val isMeasureTime: Boolean,
    val isMeasureReps: Boolean,
    val color: Int?,
    val oneRepMax: Float?,
    val hardSenseAuto: Float?,
    val avgRestTime: Long?,
    val exercisesAmount: Int?,
    val setsAmount: Int?,
    val repsAmount: Int?,
    val tonnage: Float?,
    val distance: Float?,
    val time: Float?
)
