/*
 * Formats epoch-millisecond Long values as locale-dependent date, time and date-time strings
 * through DateUtils.formatDateTime, each function passing a different flag set. The OrToday
 * variants first check DateUtils.isToday and return the title_today string resource instead of a
 * date.
 */
package com.torlaria.app_wear.utils

import android.content.Context
import android.text.format.DateUtils

import com.example.app_wear.R

/**
 * Numeric date including the year; field order and separators follow the context's locale.
 */
fun Long.toHumanDate(context: Context): String {
    return DateUtils.formatDateTime(context, this, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE)
}

fun Long.toHumanDateOrToday(context: Context): String {
    return if (isToday()) {
        context.getString(R.string.title_today)
    } else {
        this.toHumanDate(context)
    }
}

/**
 * The same numeric date as toHumanDate with an abbreviated weekday added.
 */
fun Long.toHumanDate2(context: Context): String {
    return DateUtils.formatDateTime(context, this, DateUtils.FORMAT_SHOW_DATE
            or DateUtils.FORMAT_SHOW_WEEKDAY
            or DateUtils.FORMAT_ABBREV_WEEKDAY
            or DateUtils.FORMAT_SHOW_YEAR
            or DateUtils.FORMAT_NUMERIC_DATE)
}

/**
 * Textual date with abbreviated month, abbreviated weekday and year, without the numeric-date
 * flag.
 */
fun Long.toHumanDate3(context: Context): String {
    return DateUtils.formatDateTime(context, this, DateUtils.FORMAT_SHOW_YEAR
            or DateUtils.FORMAT_SHOW_DATE
            or DateUtils.FORMAT_SHOW_WEEKDAY
            or DateUtils.FORMAT_ABBREV_WEEKDAY
            or DateUtils.FORMAT_ABBREV_MONTH)
}

fun Long.toHumanDate3OrToday(context: Context): String {
    return if (isToday()) {
        context.getString(R.string.title_today)
    } else {
        this.toHumanDate3(context)
    }
}

fun Long.toHumanTime(context: Context): String {
    return DateUtils.formatDateTime(context, this, DateUtils.FORMAT_SHOW_TIME)
}

/**
 * Numeric date with year, followed by the time of day.
 */
fun Long.toHumanDateTime(context: Context): String {
    return DateUtils.formatDateTime(context, this, DateUtils.FORMAT_SHOW_YEAR
            or DateUtils.FORMAT_SHOW_DATE
            or DateUtils.FORMAT_NUMERIC_DATE
            or DateUtils.FORMAT_SHOW_TIME)
}

/**
 * Textual form with abbreviated month and weekday, year and time of day.
 */
fun Long.toHumanDateTime2(context: Context): String {
    return DateUtils.formatDateTime(context, this, DateUtils.FORMAT_SHOW_YEAR
            or DateUtils.FORMAT_SHOW_DATE
            or DateUtils.FORMAT_ABBREV_MONTH
            or DateUtils.FORMAT_ABBREV_WEEKDAY
            or DateUtils.FORMAT_SHOW_TIME
            or DateUtils.FORMAT_SHOW_WEEKDAY)
}


/**
 * True when the instant falls on the current day in the device's default time zone.
 */
fun Long.isToday(): Boolean {
    return DateUtils.isToday(this)
}
