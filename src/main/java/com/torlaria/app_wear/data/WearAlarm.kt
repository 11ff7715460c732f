package com.torlaria.app_wear.data

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * Settings of alarms
 */
@Keep
@JsonClass(generateAdapter = true)
data class WearAlarm(
	var playSound: Boolean,
	var vibrate: Boolean
)
