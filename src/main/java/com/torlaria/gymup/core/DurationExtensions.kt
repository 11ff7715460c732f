/*
 * Renders durations as clock-style text by formatting them as an instant in GMT with
 * SimpleDateFormat, so the hour field wraps after 24 hours.
 */
package com.torlaria.gymup.core

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

//region @Long
fun Long.toDurationAsTimeByMs(): String {
    val formatStr = "HH:mm:ss"
    val sdf = SimpleDateFormat(formatStr, Locale.getDefault())
    // GMT keeps a local offset from being added to the duration, so 90000 ms prints 00:01:30.
    sdf.timeZone = TimeZone.getTimeZone("GMT")

    return sdf.format(Date(this))
}

fun Long.toDurationAsTimeBySec(): String = (this * 1000).toDurationAsTimeByMs()

/**
 * Показывает "mm:ss" или "HH:mm:ss" в зависимости от длительности
 */
fun Long.toDurationAsTime2ByMs(): String {
    // 3,600,000 ms is one hour, so 3,599,000 ms still prints 59:59.
    val is1HourAndMore = this >= 60 * 60 * 1000
    val formatStr = if (is1HourAndMore) "HH:mm:ss" else "mm:ss"
    val sdf = SimpleDateFormat(formatStr, Locale.getDefault())
    sdf.timeZone = TimeZone.getTimeZone("GMT")

    return sdf.format(Date(this))
}

fun Long.toDurationAsTime2BySec(): String = (this * 1000).toDurationAsTime2ByMs()
//endregion

//region @Int
fun Int.toDurationAsTime2BySec(): String = this.toLong().toDurationAsTime2BySec()
//endregion

//region @Other
/**
 * Возвращает продолжительность в часах.
 * */
fun Long.toDurationInHours(): Float = (this / 1000f / 60 / 60)
//endregion
