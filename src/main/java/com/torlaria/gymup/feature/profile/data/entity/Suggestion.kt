/*
 * Holds a required integer id and seven optional text properties, each mapped to a JSON key of the
 * same name and converted by SuggestionJsonAdapter.
 */
package com.torlaria.gymup.feature.profile.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Suggestion(
  @Json(name = "id") val id: Int,
  @Json(name = "title") val title: String?,
  @Json(name = "msg") val msg: String?,
  @Json(name = "actionText") val actionText: String?,
  @Json(name = "actionLink") val actionLink: String?,
  @Json(name = "actionEmail") val actionEmail: String?,
  @Json(name = "emailSubject") val emailSubject: String?,
  @Json(name = "emailText") val emailText: String?,
)
