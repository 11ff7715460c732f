/*
 * Formats millisecond or second counts as clock-style durations by treating the count as an
 * instant after the epoch and printing it in GMT, so no zone offset shifts the hours.
 */
package com.torlaria.app_wear.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Example: 3,725,000 ms gives 01:02:05; the HH field only spans 00–23.
 */
fun Long.toDurationAsTimeByMs(): String {
    val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    sdf.timeZone = TimeZone.getTimeZone("GMT")
    return sdf.format(Date(this))
}

fun Long.toDurationAsTimeBySec(): String {
    return (this * 1000).toDurationAsTimeByMs()
}

fun Long.toDurationAsTime2ByMs(): String {
    // Below one hour the hours field is dropped, so 125 s gives 02:05.
    val sdf = SimpleDateFormat(if (this < 60 * 60 * 1000) "mm:ss" else "HH:mm:ss", Locale.getDefault())
    sdf.timeZone = TimeZone.getTimeZone("GMT")
    return sdf.format(Date(this))
}

fun Long.toDurationAsTime2BySec(): String {
    return (this * 1000).toDurationAsTime2ByMs()
}

fun Int.toDurationAsTime2BySec(): String {
    return this.toLong().toDurationAsTime2BySec()
}

/**
 * Example: 5,400,000 ms gives 1.5.
 */
fun Long.toDurationInHours(): Float {
    return this / 1000f / 60f / 60f
}
