/*
 * Turns timestamps into localized phrases from string and plural resources: time elapsed since a
 * moment, and a today, yesterday or N days ago label comparing two timestamps by calendar day.
 */
package com.torlaria.gymup.core.utils

import android.content.Context
import android.content.res.Resources
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.DateHelper
import com.torlaria.gymup.common.utils.toHumanDate
import java.util.Calendar

object DateResUtils {

    /**
     * Describes the time passed since the given moment as text. Example: 3 hours, 4 days, 2 months, ...
     * A moment in the future is shown as a date.
     * @param millis time in milliseconds
     * @return String representation of time passed from now
     */
    fun getTimeDiffAsText(context: Context, millis: Long): String {
        val diffInMillis = System.currentTimeMillis() - millis
        if (diffInMillis < 0) return millis.toHumanDate(context)
        // Each unit is floored from the one below it; months count as 31 days and years as 365.
        val minutes = (diffInMillis / 1000 / 60).toInt()
        val hours = minutes / 60
        val days = hours / 24
        val weeks = days / 7
        val months = days / 31
        val years = days / 365
        // The largest nonzero unit wins. Example: 45 days elapsed gives weeks 6, months 1, years
        // 0, so the singular month phrase is returned; 10 days gives weeks 1 and months 0, so the
        // singular week phrase. Under one minute falls through to just now.
        return when {
            years == 1 -> context.getString(R.string.time_yearSingular_msg)
            years > 1 -> String.format(DateHelper.pluralForm(context, years, R.array.yearPlural)!!, years)
            months == 1 -> context.getString(R.string.time_monthSingular_msg)
            months > 1 -> String.format(DateHelper.pluralForm(context, months, R.array.monthPlural)!!, months)
            weeks == 1 -> context.getString(R.string.time_weekSingular_msg)
            weeks > 1 -> String.format(DateHelper.pluralForm(context, weeks, R.array.weekPlural)!!, weeks)
            days == 1 -> context.getString(R.string.time_daySingular_msg)
            days > 1 -> String.format(DateHelper.pluralForm(context, days, R.array.dayPlural)!!, days)
            hours == 1 -> context.getString(R.string.time_hourSingular_msg)
            hours > 1 -> String.format(DateHelper.pluralForm(context, hours, R.array.hourPlural)!!, hours)
            minutes == 1 -> context.getString(R.string.time_minuteSingular_msg)
            minutes > 1 -> String.format(DateHelper.pluralForm(context, minutes, R.array.minutePlural)!!, minutes)
            else -> String.format(context.getString(R.string.time_justNow_msg))
        }
    }

    fun getDaysAgoDescription(
        context: Context, currentDT: Long, previousDT: Long
    ) = getDaysAgoDescription(context.resources, currentDT, previousDT)

    fun getDaysAgoDescription(
        res: Resources, currentDT: Long, previousDT: Long
    ): String {
        // Uses the default time zone; moving currentDT to 23:59:59 of its day makes the difference
        // count calendar days rather than 24-hour spans.
        val currentCal = Calendar.getInstance()
        currentCal.timeInMillis = currentDT
        currentCal[Calendar.HOUR_OF_DAY] = 23
        currentCal[Calendar.MINUTE] = 59
        currentCal[Calendar.SECOND] = 59
        // 86400000 ms in a day
        val daysDiff = ((currentCal.timeInMillis - previousDT).toFloat() / 86400000)
            .toInt()
        // toInt truncates toward zero. Example: previousDT at 10:00 the same day leaves about 14
        // hours, giving 0 and today; 10:00 the day before leaves about 38 hours, giving 1 and
        // yesterday.
        return when (daysDiff) {
            0 ->
                res.getString(R.string.time_today_msg)
            1 ->
                res.getString(R.string.time_yesterday_msg)
            else ->
                String.format(res.getString(R.string.time_daysAgo_msg), daysDiff.toString())
        }
    }
}
