/*
 * Holds one stored workout exercise as mutable properties: its training, an optional parent link,
 * setting ids, rest times, four measure flags and nullable totals.
 */
package com.torlaria.gymup.training.data.storage.entity

data class WExerciseSt(
    var id: Long,
    var trainingId: Long,
    var hasChild: Boolean,
    var parentId: Long?,
    var thExerciseId: Long?,
    var equipCfgId: Long?,
    var rule : String?,
    var comment : String?,
    var orderNum : Long,
    var finishDateTime: Long?,
    var restTime: Int?,
    var restTimeAfterWarming: Int?,
    var restTimeAfterExercise: Int?,
    var hardSense: Int?,
    var isMeasureWeight: Boolean,
    var isMeasureDistance: Boolean,
    var isMeasureTime: Boolean,
    var isMeasureReps: Boolean,
    var color: Int?,
    var oneRepMax: Float?,
    var hardSenseAuto: Float?,
    var avgRestTime: Long?,
    var exercisesAmount: Int?,
    var setsAmount: Int?,
    var repsAmount: Int?,
    var tonnage: Float?,
    var distance: Float?,
    var time: Float?
)
