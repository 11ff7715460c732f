package com.torlaria.gymup.common.domain

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Both fields are nullable, so a missing key parses as null instead of failing.
 */
@JsonClass(generateAdapter = true)
data class SearchWExerciseOptions(
    @field:Json(name = "currentWExerciseId")
    val currentWExerciseId: Long?, // workout exercise id, выбранного в данный момент пользователем
    @field:Json(name = "step")
    val step: Int?,
)
