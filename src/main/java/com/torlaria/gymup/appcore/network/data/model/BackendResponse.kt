/*
 * Holds the common success flag and optional error text read from backend replies.
 */
package com.torlaria.gymup.appcore.network.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BackendResponse(

    @Json(name = "success")
    val success: Boolean = false,

    @Json(name = "errorText")
    val errorText: String? = null
)
