/*
 * Stored quote with a required id and phrase and an optional author and image URL, mapped by Moshi
 * to same-named JSON keys.
 */
package com.torlaria.gymup.feature.motivation.data.storage.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuoteSt(
    @Json(name = "id") val id : Long,
    @Json(name = "phrase") val phrase: QuoteText,
    @Json(name = "author") val author: QuoteText?,
    @Json(name = "imgUrl") val imgUrl: String?
)
