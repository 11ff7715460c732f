/*
 * Nested Moshi-serializable data describing one workout: a workout holds an ordered list of
 * elements, each element may point to a single exercise or a superset of exercises, and each
 * exercise holds its sets.
 */
package com.torlaria.gymup.feature.ai.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WorkoutAI (
    val startDateTime: Long,
    val finishDateTime: Long?,
    val name: String?,

    val programDay: String?,
    val comment: String?,
    val avgPulse: Float?,
    val calories: Float?,

    val wElements: List<WElement>
) {
    /**
     * Nothing here ties type to which of wExercise or wSuperset is filled, since both may be null.
     */
    @JsonClass(generateAdapter = true)
    data class WElement (
        val type: String,
        val wExercise: WExercise?,
        val wSuperset: WSuperset?
    )

    @JsonClass(generateAdapter = true)
    data class WExercise (
        val thExerciseName: String,
        val rule: String?,
        val restAfterWarming: Int?,
        val restAfterWorking: Int?,
        val restAfterExercise: Int?,
        val comment: String?,
        val finishDateTime: Long?,
        val wSets: List<WSet>
    )

    /**
     * Rest values here sit alongside the rest fields of each member exercise.
     */
    @JsonClass(generateAdapter = true)
    data class WSuperset (
        val restAfterWarming: Int?,
        val restAfterWorking: Int?,
        val restAfterExercise: Int?,
        val wExercises: List<WExercise>
    )

    /**
     * Every measure is optional, but finishDateTime is required, so JSON lacking it fails to
     * parse.
     */
    @JsonClass(generateAdapter = true)
    data class WSet (
        val weightKg: Float?,
        val distanceM: Float?,
        val timeMin: Float?,
        val reps: Float?,
        val effort: String?,
        val finishDateTime: Long,
        val comment: String?
    )
}
