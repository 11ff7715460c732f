/*
 * Turns a BPhotosFilter period code into start and end timestamps in milliseconds, using Calendar
 * with the device's default zone. A null code gives null bounds, "custom" returns the stored
 * custom times unchanged, and every other code is computed from the current moment, so the results
 * shift from day to day.
 */
@file:JvmName("BPhotosFilterKt")

package com.torlaria.gymup.bphoto.domain

import com.torlaria.gymup.bphoto.domain.BPhotosFilter.Companion.DATES_TYPE_30_DAYS
import com.torlaria.gymup.bphoto.domain.BPhotosFilter.Companion.DATES_TYPE_7_DAYS
import com.torlaria.gymup.bphoto.domain.BPhotosFilter.Companion.DATES_TYPE_90_DAYS
import com.torlaria.gymup.bphoto.domain.BPhotosFilter.Companion.DATES_TYPE_LAST_MONTH
import com.torlaria.gymup.bphoto.domain.BPhotosFilter.Companion.DATES_TYPE_LAST_YEAR
import com.torlaria.gymup.bphoto.domain.BPhotosFilter.Companion.DATES_TYPE_THIS_MONTH
import com.torlaria.gymup.bphoto.domain.BPhotosFilter.Companion.DATES_TYPE_THIS_YEAR

import java.util.Calendar

/** Возвращает дату начала периода, `customStartTime` (для типа "custom") или null */
fun BPhotosFilter.getResultStartTime(): Long? {
    if (datesType == null) return null
    if (datesType == "custom") return customStartTime
    // Begins at now and moves to 00:00:00 today, so each computed start falls at the beginning of
    // a day.
    val calendar = Calendar.getInstance()
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0

    // There is no else branch, so an unrecognised code yields midnight today.
    when (datesType) {
        // Rolling periods step back whole days: on 15 March, last7d gives 8 March 00:00:00.
        DATES_TYPE_7_DAYS -> calendar.add(Calendar.DAY_OF_YEAR, -7)
        DATES_TYPE_30_DAYS -> calendar.add(Calendar.DAY_OF_YEAR, -30)
        DATES_TYPE_90_DAYS -> calendar.add(Calendar.DAY_OF_YEAR, -90)
        DATES_TYPE_THIS_MONTH -> calendar[Calendar.DATE] = 1
        DATES_TYPE_LAST_MONTH -> {
            // The month is moved back before day 1 is set: 31 March clamps to the end of February,
            // then becomes 1 February.
            calendar.add(Calendar.MONTH, -1)
            calendar[Calendar.DATE] = 1
        }
        DATES_TYPE_THIS_YEAR -> calendar[Calendar.DAY_OF_YEAR] = 1
        DATES_TYPE_LAST_YEAR -> {
            calendar.add(Calendar.YEAR, -1)
            calendar[Calendar.DAY_OF_YEAR] = 1
        }
    }
    return calendar.timeInMillis
}

/** Возвращает дату окончания периода, `customEndTime` (для типа "custom") или null */
fun BPhotosFilter.getResultEndTime(): Long? {
    if (datesType == null) return null
    if (datesType == "custom") return customEndTime
    // Ends start at 23:59:59 today; the rolling codes, thisM and thisY keep this, so they run to
    // the end of the current day.
    val calendar = Calendar.getInstance()
    calendar[Calendar.HOUR_OF_DAY] = 23
    calendar[Calendar.MINUTE] = 59
    calendar[Calendar.SECOND] = 59

    when (datesType) {
        DATES_TYPE_LAST_MONTH -> {
            calendar.add(Calendar.MONTH, -1)
            // In March of a leap year this gives 29 February 23:59:59.
            calendar[Calendar.DATE] =
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        DATES_TYPE_LAST_YEAR -> {
            calendar.add(Calendar.YEAR, -1)
            // Day 365, or 366 after a leap year, so the result is always 31 December.
            calendar[Calendar.DAY_OF_YEAR] =
                calendar.getActualMaximum(Calendar.DAY_OF_YEAR)
        }
    }
    return calendar.timeInMillis
}
