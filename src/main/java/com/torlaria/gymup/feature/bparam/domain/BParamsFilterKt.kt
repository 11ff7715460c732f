/*
 * Turns a BParamsFilter's datesType into millisecond bounds in the default time zone, and formats
 * them as a label. getResultStartTime and getResultEndTime each read datesType on their own.
 * getFilterName calls both and picks a label form by which of them is non-null. A null datesType
 * gives no bounds. "custom" returns the stored custom times unchanged, so only it can yield
 * exactly one null bound.
 */
@file:JvmName("BParamsFilterKt")

package com.torlaria.gymup.feature.bparam.domain

import android.content.Context
import com.torlaria.gymup.core.toHumanDate
import java.util.Calendar

fun BParamsFilter.getResultStartTime(): Long? {
    val datesType = this.datesType ?: return null

    if (datesType == "custom") return customStartTime

    // Starts at today's midnight. Keys not matched below keep this value.
    val cal = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
    }
    // Example on 15 March: 7 days gives 8 March 00:00:00, this month gives 1 March, last month
    // gives 1 February, and last year gives 1 January of the previous year.
    when (datesType) {
        BParamsFilter.DATES_TYPE_7_DAYS -> cal.add(Calendar.DAY_OF_YEAR, -7)
        BParamsFilter.DATES_TYPE_30_DAYS -> cal.add(Calendar.DAY_OF_YEAR, -30)
        BParamsFilter.DATES_TYPE_90_DAYS -> cal.add(Calendar.DAY_OF_YEAR, -90)
        BParamsFilter.DATES_TYPE_THIS_MONTH -> cal.set(Calendar.DAY_OF_MONTH, 1)
        BParamsFilter.DATES_TYPE_LAST_MONTH -> {
            cal.add(Calendar.MONTH, -1)
            cal.set(Calendar.DAY_OF_MONTH, 1)
        }
        BParamsFilter.DATES_TYPE_THIS_YEAR -> cal.set(Calendar.DAY_OF_YEAR, 1)
        BParamsFilter.DATES_TYPE_LAST_YEAR -> {
            cal.add(Calendar.YEAR, -1)
            cal.set(Calendar.DAY_OF_YEAR, 1)
        }
    }
    return cal.timeInMillis
}

fun BParamsFilter.getResultEndTime(): Long? {
    val datesType = this.datesType ?: return null

    if (datesType == "custom") return customEndTime

    // Every non-custom range ends today at 23:59:59, except the two previous-period keys handled
    // below.
    val cal = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
    }
    when (datesType) {
        BParamsFilter.DATES_TYPE_LAST_MONTH -> {
            cal.add(Calendar.MONTH, -1)
            // Calendar.add clamps the day, so from 31 March it lands on 28 or 29 February. Taking
            // the actual maximum then gives that month's last day.
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
        }
        BParamsFilter.DATES_TYPE_LAST_YEAR -> {
            cal.add(Calendar.YEAR, -1)
            // The last day of the previous year is day 365 or 366, depending on leap years.
            cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR))
        }
    }
    return cal.timeInMillis
}

fun BParamsFilter.getFilterName(context: Context): String? {
    val startTime = getResultStartTime()
    val endTime = getResultEndTime()
    // With both bounds the label is "start-end". A lone start is shown with "<" and a lone end
    // with ">". No bounds gives null.
    return if (startTime != null && endTime != null) {
        "%s-%s".format(
            startTime.toHumanDate(context),
            endTime.toHumanDate(context)
        )
    } else if (startTime != null) {
        "< %s".format(startTime.toHumanDate(context))
    } else if (endTime != null) {
        "> %s".format(endTime.toHumanDate(context))
    } else {
        null
    }
}
