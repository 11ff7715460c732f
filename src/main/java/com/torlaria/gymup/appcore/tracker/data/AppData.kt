/*
 * Holds app install and version details as an immutable record that Moshi maps to snake_case JSON
 * keys; only installerPackageName may be null, and the adapter also accepts it being absent.
 */
package com.torlaria.gymup.appcore.tracker.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppData(
    @Json(name = "store_app_id")
    val storeAppId: String,
    @Json(name = "app_version_code")
    val appVersionCode: Int,
    @Json(name = "tracker_version_code")
    val trackerVersionCode: Int,
    @Json(name = "inst_id")
    val instId: String,
    @Json(name = "first_launch_time")
    val firstLaunchTime: Long,
    @Json(name = "installer_package_name")
    val installerPackageName: String?
)
