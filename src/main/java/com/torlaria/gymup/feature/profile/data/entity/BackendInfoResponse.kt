/*
 * Holds the backend's info reply as five optional sections, and any section missing from the JSON
 * comes out null. The purchase info section is read from the JSON key "ext".
 */
package com.torlaria.gymup.feature.profile.data.entity

import com.torlaria.gymup.feature.motivation.data.storage.entity.QuoteSt
import com.torlaria.gymup.feature.purchase.data.model.PurchaseInfo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BackendInfoResponse(
    @Json(name = "latestVersion")
    val latestVersion: LatestVersion?,
    @Json(name = "quote")
    val quote: QuoteSt?,
    @Json(name = "ext")
    val purchaseInfo: PurchaseInfo?,
    @Json(name = "suggestion")
    val suggestion: Suggestion?,
    @Json(name = "immediateMsg")
    val immediateMsg: ImmediateMsg?
)
