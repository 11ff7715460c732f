package com.torlaria.gymup.appcore.tracker.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Install referrer details from Google Play.
 *
 * [referrer] is the referrer string, if any.
 *
 * [referrerClickTimeMs] is the timestamp of the referrer click.
 *
 * [installBeginTimeMs] is the timestamp of when the installation began.
 */
@JsonClass(generateAdapter = true)
data class GooglePlayData(
        @Json(name = "referrer")
        val referrer: String?,
        @Json(name = "referrer_click_time")
        val referrerClickTimeMs: Long,
        @Json(name = "install_begin_time")
        val installBeginTimeMs: Long
)
