/*
 * Holds app and install details that Moshi maps to and from snake_case JSON keys. Every field
 * except installerPackageName is non-null, so a missing or null value makes AppDataJsonAdapter
 * throw.
 */
package com.torlaria.gymup.core.tracker.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppData(
    @Json(name = "store_app_id")
    var storeAppId: String,
    @Json(name = "app_version_code")
    var appVersionCode: Int,
    @Json(name = "tracker_version_code")
    var trackerVersionCode: Int,
    @Json(name = "inst_id")
    var instId: String,
    @Json(name = "first_launch_time")
    var firstLaunchTime: Long,
    @Json(name = "installer_package_name")
    var installerPackageName: String?
)
