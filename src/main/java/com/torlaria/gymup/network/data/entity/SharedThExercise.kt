/*
 * Holds one shared exercise as exchanged in JSON; the @Json names map snake_case keys onto the
 * properties, and generateAdapter has Moshi use SharedThExerciseJsonAdapter. guid, name and images
 * are non-null and required, while every other field may be null.
 */
package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SharedThExercise(
        @Json(name = "guid") var guid: String,
        @Json(name = "name") var name: String,
        @Json(name = "main_muscle_worked")  var mainMuscleWorked: Int?,
        @Json(name = "other_muscles") var otherMuscles: String?,
        @Json(name = "mechanics_type") var mechanicsType: Int?,
        @Json(name = "type") var type: Int?,
        @Json(name = "equipment") var equipment: Int?,
        @Json(name = "force") var force: Int?,
        @Json(name = "level") var level: Int?,
        @Json(name = "guide") var guide: String?,
        @Json(name = "comment") var comment: String?,
        @Json(name = "images") var images: List<String>
)
