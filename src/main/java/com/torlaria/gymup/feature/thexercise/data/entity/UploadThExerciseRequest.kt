/*
 * Describes the JSON body for uploading one exercise. Moshi serializes it through an adapter
 * generated from the JsonClass annotation, and each property is written under the snake_case key
 * named in its Json annotation.
 */
package com.torlaria.gymup.feature.thexercise.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * instId, guid, name and images are non-null, so a request cannot be built without them. Whether
 * the nullable fields are written as JSON null or left out depends on how Moshi is configured.
 */
@JsonClass(generateAdapter = true)
data class UploadThExerciseRequest(
    @Json(name = "inst_id")
    val instId: String,
    @Json(name = "guid")
    val guid: String,
    @Json(name = "name")
    val name: String,
    @Json(name = "main_muscle_worked")
    val mainMuscleWorked: Int?,
    @Json(name = "other_muscles")
    val otherMuscles: String?,
    @Json(name = "mechanics_type")
    val mechanicsType: Int?,
    @Json(name = "type")
    val type: Int?,
    @Json(name = "equipment")
    val equipment: Int?,
    @Json(name = "force")
    val force: Int?,
    @Json(name = "level")
    val level: Int?,
    @Json(name = "guide")
    val guide: String?,
    @Json(name = "comment")
    val comment: String?,
    @Json(name = "images")
    val images: List<String>
)
