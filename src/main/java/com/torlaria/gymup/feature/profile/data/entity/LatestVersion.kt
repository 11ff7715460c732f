/*
 * Holds a required code and name plus an optional description and link; LatestVersionJsonAdapter
 * converts them under the same JSON keys.
 */
package com.torlaria.gymup.feature.profile.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LatestVersion(
  @Json(name = "code") val code: Int,
  @Json(name = "name") val name: String,
  @Json(name = "description") val description: String?,
  @Json(name = "link") val link: String?,
)
