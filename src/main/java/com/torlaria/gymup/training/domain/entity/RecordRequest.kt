/*
 * JSON body made by mapToRecordRequest, with Moshi's generated adapter writing each field under
 * its named key and thExerciseName under "exercise".
 */
package com.torlaria.gymup.training.domain.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecordRequest(
    @Json(name = "lang")
    val lang: String,
    @Json(name = "name")
    var name: String,
    @Json(name = "exercise")
    var thExerciseName: String,
    @Json(name = "date")
    var date: String,
    @Json(name = "value")
    var value: String,
    @Json(name = "unit")
    var unit: String
)
