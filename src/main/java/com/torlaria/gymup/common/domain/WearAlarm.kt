package com.torlaria.gymup.common.domain

import com.squareup.moshi.JsonClass

/**
 * Будильник на часах
 */
@JsonClass(generateAdapter = true)
data class WearAlarm(
    val playSound: Boolean,
    val vibrate: Boolean,
    val vibrationDurationMs: Long? = null
)
