/*
 * Holds a server reply that lists image names, with a success flag and an error text that defaults
 * to null.
 */
package com.torlaria.gymup.feature.thexercise.data.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotExistImagesResponse(
    @Json(name = "success")
    val success: Boolean,
    @Json(name = "errorText")
    val errorText: String? = null,
    @Json(name = "images")
    val images: List<String>
)
