/*
 * Holds one exercise entry within a workout. It combines the BaseExercise properties, overridden
 * as constructor parameters, with workout-specific timing, totals and effort fields, and adds an
 * extension that rescales the effort score to percent.
 */
package com.torlaria.gymup.feature.training.domain.entity

import com.torlaria.gymup.feature.shared.domain.BaseExercise
import kotlin.math.roundToInt

/**
 * Maps effortAuto linearly so that 1 becomes 0, 3 becomes 50 and 5 becomes 100, and a null value
 * gives 0. Values outside 1..5 fall outside 0..100; for example, 0 gives -25.
 */
fun WExercise.effortAutoInPercents(): Int {
    return (effortAuto?.let {
        (it - 1f) / 4f * 100f
    } ?: 0f).roundToInt()
}

/**
 * Every BaseExercise property is overridden by a constructor parameter. As a data class, equals,
 * hashCode and copy cover all constructor properties, including the overridden ones.
 */
data class WExercise(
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
        /** One-repetition maximum in kilograms. */
        override var oneRepMaxKg: Float?,
        var workoutId: Long,
        var equipCfgId: Long?,
        var finishDateTime: Long?,
        var comment: String?,
        var effortAuto: Float?,
        var timeMin: Float?,
        var tonnageKg: Float?,
        var distanceM: Float?,
        var exercisesAmount: Int?,
        var setsAmount: Int?,
        var repsAmount: Int?,
        var avgRestTimeMs: Long?,
        var startDateTime: Long? = null,
        var innerPosition: Int? = null,
        var knownLastSetTime: Long? = null,
): BaseExercise(Long.MIN_VALUE, false, null, false, false, false, false, null,
        System.currentTimeMillis(), null, null,
        null, null, null, null) {
}
