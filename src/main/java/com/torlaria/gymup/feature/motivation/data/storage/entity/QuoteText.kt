/*
 * Moshi maps each field to the JSON key of the same name; en must be a non-null string, while de,
 * es, pl, ru and uk may be null.
 */
package com.torlaria.gymup.feature.motivation.data.storage.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuoteText(
    @Json(name = "en") val en: String,
    @Json(name = "de") val de: String?,
    @Json(name = "es") val es: String?,
    @Json(name = "pl") val pl: String?,
    @Json(name = "ru") val ru: String?,
    @Json(name = "uk") val uk: String?
)
