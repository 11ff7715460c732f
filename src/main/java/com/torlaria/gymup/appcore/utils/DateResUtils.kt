/*
 * Turns timestamps into localized relative phrases: getTimeDiffAsText measures one moment against
 * now in elapsed units, while getDaysAgoDescription counts calendar days between two moments, the
 * Context overload delegating to the Resources one.
 */
package com.torlaria.gymup.appcore.utils

import android.content.Context
import android.content.res.Resources
import com.torlaria.gymup.appcore.R
import com.torlaria.gymup.core.DateHelper
import com.torlaria.gymup.core.toHumanDate
import java.util.Calendar

object DateResUtils {
    /**
     * Preparing a text that represent difference between specified date and current date
     * (e.g. just now, minutes ago, days ago, etc)
     */
    fun getTimeDiffAsText(context: Context, millis: Long): String {
        val diff = System.currentTimeMillis() - millis
        // A future timestamp gives a negative difference and is shown as a plain date instead.
        if (diff < 0) return millis.toHumanDate(context)

        val mins = (diff / 1000 / 60).toInt()
        val hours = mins / 60
        val days = hours / 24
        val weeks = days / 7
        // Months are 31-day blocks and years 365-day blocks, so 45 days gives months = 1 and weeks
        // = 6.
        val months = days / 31
        val years = days / 365
        // Branches go from the largest unit down, so the first non-zero unit wins: 45 days reads
        // as the singular month phrase, and under one minute falls through to just now.
        return when {
            years == 1 -> context.getString(R.string.time_yearSingular_msg)
            years > 1 -> DateHelper.pluralForm(context, years, R.array.yearPlural)!!.format(years)
            months == 1 -> context.getString(R.string.time_monthSingular_msg)
            months > 1 -> DateHelper.pluralForm(context, months, R.array.monthPlural)!!.format(months)
            weeks == 1 -> context.getString(R.string.time_weekSingular_msg)
            weeks > 1 -> DateHelper.pluralForm(context, weeks, R.array.weekPlural)!!.format(weeks)
            days == 1 -> context.getString(R.string.time_daySingular_msg)
            days > 1 -> DateHelper.pluralForm(context, days, R.array.dayPlural)!!.format(days)
            hours == 1 -> context.getString(R.string.time_hourSingular_msg)
            hours > 1 -> DateHelper.pluralForm(context, hours, R.array.hourPlural)!!.format(hours)
            mins == 1 -> context.getString(R.string.time_minuteSingular_msg)
            mins > 1 -> DateHelper.pluralForm(context, mins, R.array.minutePlural)!!.format(mins)
            else -> context.getString(R.string.time_justNow_msg).format()
        }
    }


    /**
     * Preparing a text that represent difference between currentDT and previousDT date
     * (e.g. today, yesterday, days ago)
     */
    fun getDaysAgoDescription(context: Context, currentDT: Long, previousDT: Long): String {
        val res = context.resources
        return getDaysAgoDescription(res, currentDT, previousDT)
    }

    fun getDaysAgoDescription(res: Resources, currentDT: Long, previousDT: Long): String {
        // prepare calendars and check if dates are in one day (without hours and minutes)
        val currCal: Calendar = Calendar.getInstance()
        currCal.timeInMillis = currentDT
        // Moving the current moment to 23:59:59 of its day makes the division count calendar-day
        // boundaries, not 24-hour spans.
        currCal[Calendar.HOUR_OF_DAY] = 23
        currCal[Calendar.MINUTE] = 59
        currCal[Calendar.SECOND] = 59

        // Example: previous at 10:00 the day before gives about 38 hours, 1.58 days, truncated to
        // 1 for yesterday; anything earlier the same day stays under 24 hours and gives 0.
        val diffInDays = ((currCal.timeInMillis - previousDT) / (1000 * 60 * 60 * 24f)).toInt()
        return when (diffInDays) {
            0 -> res.getString(R.string.time_today_msg)
            1 -> res.getString(R.string.time_yesterday_msg)
            else -> res.getString(R.string.time_daysAgo_msg).format(diffInDays.toString())
        }
    }
}
