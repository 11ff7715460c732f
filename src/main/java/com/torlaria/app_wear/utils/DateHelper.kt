/*
 * Holds calendar helpers that work in the default time zone, and a plural chooser that picks one
 * of three string-array entries by the last one or two digits of a count.
 */
package com.torlaria.app_wear.utils

import android.content.Context

import androidx.annotation.ArrayRes

import java.util.Calendar
import java.util.Date

import kotlin.math.abs

object DateHelper {
    /**
     * Returns the plural index: 0 when the last digit is 1 and the tens digit is not 1, 1 when the
     * last digit is 2–4 and the tens digit is not 1, and 2 otherwise; zero maps to 2. Examples: 21
     * gives 0, 23 gives 1, 12 gives 2, 5 gives 2 and -1 gives 0.
     */
    private fun plurals(n: Int): Int {
        return if (n == 0) 2 else (if (abs(n) % 100 % 10 == 1 && abs(n) % 100 / 10 != 1) 0 else (if (abs(
                n
            ) % 10 in 2..4 && abs(n) % 100 / 10 != 1
        ) 1 else 2))
    }

    /**
     * Returns null for an empty array and falls back to the first entry when the array has fewer
     * than p + 1 items; for example, a two-item array with n = 5 gives item 0.
     */
    fun pluralForm(context: Context, n: Int, @ArrayRes arrayId: Int): String? {
        val res: Array<String> = context.resources.getStringArray(arrayId)
        if (res.isEmpty()) return null
        val p = plurals(n)
        return if (p >= res.size) res[0] else res[p]
    }

    /**
     * Mutates the given calendar in place, moving it to local midnight of its day.
     */
    fun removeTime(calendar: Calendar) {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    /**
     * Keeps the current time of day but moves it to the calendar day of date; DAY_OF_YEAR is set
     * last, so it decides the day within the copied year.
     */
    fun getDateWithCurrentTime(date: Date): Long {
        val dateCalendar = Calendar.getInstance()
        dateCalendar.time = date
        val nowCalendar = Calendar.getInstance()
        nowCalendar[Calendar.YEAR] = dateCalendar[Calendar.YEAR]
        nowCalendar[Calendar.MONTH] = dateCalendar[Calendar.MONTH]
        nowCalendar[Calendar.DAY_OF_YEAR] = dateCalendar[Calendar.DAY_OF_YEAR]
        return nowCalendar.timeInMillis
    }

    fun removeTime(time: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        removeTime(calendar)
        return calendar.timeInMillis
    }

    /**
     * Compares year and day-of-year in the default time zone, so two instants one minute apart
     * across local midnight count as different days.
     */
    fun isSameDay(time1: Long, time2: Long): Boolean {
        val calendar1 = Calendar.getInstance()
        val calendar2 = Calendar.getInstance()
        calendar1.timeInMillis = time1
        calendar2.timeInMillis = time2
        return calendar1[Calendar.DAY_OF_YEAR] == calendar2[Calendar.DAY_OF_YEAR]
                && calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR]
    }
}
