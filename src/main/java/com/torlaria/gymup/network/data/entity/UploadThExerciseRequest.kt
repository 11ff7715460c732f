/*
 * Carries one exercise for upload, serialized by Moshi under the keys named in each @Json
 * annotation. instId, guid, name and images must be given, with images possibly empty; every Int
 * field, otherMuscles, guide and comment may be null, and have no defaults, so each must still be
 * passed.
 */
package com.torlaria.gymup.network.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadThExerciseRequest(
    @Json(name = "inst_id")
    var instId: String,
    @Json(name = "guid")
    var guid: String,
    @Json(name = "name")
    var name: String,
    @Json(name = "main_muscle_worked")
    var mainMuscleWorked: Int?,
    @Json(name = "other_muscles")
    var otherMuscles: String?,
    @Json(name = "mechanics_type")
    var mechanicsType: Int?,
    @Json(name = "type")
    var type: Int?,
    @Json(name = "equipment")
    var equipment: Int?,
    @Json(name = "force")
    var force: Int?,
    @Json(name = "level")
    var level: Int?,
    @Json(name = "guide")
    var guide: String?,
    @Json(name = "comment")
    var comment: String?,
    @Json(name = "images")
    var images: List<String>,
)
