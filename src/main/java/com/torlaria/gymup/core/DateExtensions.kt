/*
 * Formats epoch-millisecond timestamps into localized date and time strings through
 * DateUtils.formatDateTime, each variant differing only in its flag set. The OrToday variants
 * check isToday first and substitute the today title string, otherwise falling back to their
 * matching formatter.
 */
package com.torlaria.gymup.core

import android.content.Context
import android.text.format.DateUtils

//region @Long
fun Long.toHumanDate(context: Context?): String =
    DateUtils.formatDateTime(
        context,
        this,
        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE
    )

/**
 * The today check compares against the device's current date in its default time zone, so the same
 * timestamp renders differently once the day changes.
 */
fun Long.toHumanDateOrToday(context: Context): String =
    if (this.isToday()) context.getString(R.string.title_today) else this.toHumanDate(context)

/**
 * Adds an abbreviated weekday to the numeric date of toHumanDate.
 */
fun Long.toHumanDate2(context: Context?): String =
    DateUtils.formatDateTime(
        context,
        this,
        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_YEAR or
                DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_ABBREV_WEEKDAY
    )

/**
 * Uses an abbreviated month name instead of a numeric date, together with an abbreviated weekday.
 */
fun Long.toHumanDate3(context: Context?): String =
    DateUtils.formatDateTime(
        context,
        this,
        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_YEAR or
                DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_ABBREV_WEEKDAY
    )

fun Long.toHumanDate3OrToday(context: Context): String =
    if (this.isToday()) context.getString(R.string.title_today) else this.toHumanDate3(context)

fun Long.toHumanTime(context: Context?): String =
    DateUtils.formatDateTime(context, this, DateUtils.FORMAT_SHOW_TIME)

fun Long.toHumanDateTime(context: Context?): String =
    DateUtils.formatDateTime(
        context,
        this,
        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE or
                DateUtils.FORMAT_SHOW_TIME
    )

fun Long.toHumanDateTime2(context: Context?): String =
    DateUtils.formatDateTime(
        context,
        this,
        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_WEEKDAY or
                DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_ABBREV_WEEKDAY
    )

fun Long.isToday(): Boolean = DateUtils.isToday(this)
//endregion
