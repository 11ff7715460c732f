/*
 * Turns epoch milliseconds into calendar days, clock-style durations and localized date strings,
 * compares days and picks Russian plural forms. Members keep no state, and each call builds its
 * own Calendar or SimpleDateFormat, so calendar math follows the default time zone and locale at
 * call time.
 */
package com.torlaria.app_wear.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import android.text.format.DateUtils as AndroidDateUtils

object DateUtils {

	/**
	 * Result is the given date's day with the current time of day; DAY_OF_YEAR is set last, so it
	 * and YEAR decide the day.
	 */
	fun getDateWithCurrentTime(date: Date): Long {
		val selectedCal = Calendar.getInstance() // календарь с датой
		selectedCal.time = date

		val nowCal = Calendar.getInstance() // календарь с текущим моментом
		nowCal[Calendar.YEAR] = selectedCal[Calendar.YEAR]
		nowCal[Calendar.MONTH] = selectedCal[Calendar.MONTH]
		nowCal[Calendar.DAY_OF_YEAR] = selectedCal[Calendar.DAY_OF_YEAR]

		return nowCal.timeInMillis
	}

	fun getFormattedTimeByMillis(milliSeconds: Long): String {
		// GMT keeps the zone offset out, so the millis read as a duration: 3_725_000 gives
		// "01:02:05", and HH wraps at 24 hours.
		val formatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
		formatter.timeZone = TimeZone.getTimeZone("GMT")
		return formatter.format(Date(milliSeconds))
	}

	/**
	 * For example, 5_400_000 ms gives 1.5.
	 */
	fun getHours(milliseconds: Long): Float {
		val seconds = milliseconds / 1000.0f
		val minutes = seconds / 60.0f
		return minutes / 60.0f
	}

	/**
	 * Each getMy* variant differs only in its formatter flags; the exact layout comes from the
	 * platform for the device locale.
	 */
	fun getMyDate1(context: Context?, millis: Long): String {
		return AndroidDateUtils.formatDateTime(
			context,
			millis,
			AndroidDateUtils.FORMAT_SHOW_DATE
					or AndroidDateUtils.FORMAT_SHOW_YEAR
					or AndroidDateUtils.FORMAT_NUMERIC_DATE
		)
	}

	fun getMyDate2(context: Context?, millis: Long): String {
		return AndroidDateUtils.formatDateTime(
			context,
			millis,
			AndroidDateUtils.FORMAT_SHOW_DATE
					or AndroidDateUtils.FORMAT_SHOW_YEAR
					or AndroidDateUtils.FORMAT_SHOW_WEEKDAY
					or AndroidDateUtils.FORMAT_ABBREV_WEEKDAY
					or AndroidDateUtils.FORMAT_NUMERIC_DATE
		)
	}

	fun getMyDate3(context: Context?, millis: Long): String {
		return AndroidDateUtils.formatDateTime(
			context,
			millis,
			AndroidDateUtils.FORMAT_SHOW_DATE
					or AndroidDateUtils.FORMAT_SHOW_YEAR
					or AndroidDateUtils.FORMAT_SHOW_WEEKDAY
					or AndroidDateUtils.FORMAT_ABBREV_WEEKDAY
					or AndroidDateUtils.FORMAT_ABBREV_MONTH
		)
	}

	fun getMyDateTime1(context: Context?, millis: Long): String {
		return AndroidDateUtils.formatDateTime(
			context,
			millis,
			AndroidDateUtils.FORMAT_SHOW_DATE or
					AndroidDateUtils.FORMAT_SHOW_YEAR or
					AndroidDateUtils.FORMAT_NUMERIC_DATE or
					AndroidDateUtils.FORMAT_SHOW_TIME
		)
	}

	fun getMyDateTime2(context: Context?, millis: Long): String {
		return AndroidDateUtils.formatDateTime(
			context,
			millis,
			AndroidDateUtils.FORMAT_SHOW_DATE or
					AndroidDateUtils.FORMAT_SHOW_YEAR or
					AndroidDateUtils.FORMAT_SHOW_WEEKDAY or
					AndroidDateUtils.FORMAT_ABBREV_WEEKDAY or
					AndroidDateUtils.FORMAT_ABBREV_MONTH or
					AndroidDateUtils.FORMAT_SHOW_TIME
		)
	}

	fun getMyTime(context: Context?, millis: Long): String {
		return AndroidDateUtils.formatDateTime(
			context,
			millis,
			AndroidDateUtils.FORMAT_SHOW_TIME
		)
	}

	/**
	 * @param sec seconds
	 * @return sec если час не наступил, полное time если уже прошёл час
	 */
	fun getSmartFormattedTime(sec: Long): String {
		// 90 seconds becomes 90_000 ms and formats as "01:30".
		val milliSeconds = TimeUnit.SECONDS.toMillis(sec)
		return getSmartFormattedTimeByMillis(milliSeconds)
	}

	/**
	 * @param milliSeconds milliseconds
	 * @return sec если час не наступил, полное time если уже прошёл час
	 */
	fun getSmartFormattedTimeByMillis(milliSeconds: Long): String {
		// Below 3_600_000 ms the hours field is dropped: 3_599_000 gives "59:59", while 3_600_000
		// gives "01:00:00".
		val dateFormat = SimpleDateFormat(
			if (milliSeconds < 60 * 60 * 1000) "mm:ss"
			else "HH:mm:ss", Locale.getDefault()
		)
		dateFormat.timeZone = TimeZone.getTimeZone("GMT")
		return dateFormat.format(Date(milliSeconds))
	}

	fun isSameDay(date1: Long, date2: Long): Boolean {
		val d1 = Calendar.getInstance()
		val d2 = Calendar.getInstance()

		d1.timeInMillis = date1
		d2.timeInMillis = date2

		// Day-of-year plus year identify the day in the default zone, so the month adds nothing.
		return (d1[Calendar.DAY_OF_YEAR] == d2[Calendar.DAY_OF_YEAR]
				&&
				d1[Calendar.YEAR] == d2[Calendar.YEAR])
	}

	fun isToday(calendar: Calendar): Boolean {
		val today = Calendar.getInstance()
		// Checked against the moment of the call.
		return (today[Calendar.DAY_OF_YEAR] == calendar[Calendar.DAY_OF_YEAR]
				&&
				today[Calendar.MONTH] == calendar[Calendar.MONTH]
				&&
				today[Calendar.YEAR] == calendar[Calendar.YEAR])
	}

	/**
	 * An empty array gives null, and an index past the end falls back to the first form.
	 */
	fun pluralForm(context: Context, n: Int, arrayId: Int): String? {
		val plurals = context.resources.getStringArray(arrayId)
		if (plurals.size == 0) return null
		val index = plurals(n)
		return if (index >= plurals.size) plurals[0] else plurals[index]
	}

	/**
	 * @param n integer
	 * @return index of plural form by Russian rules
	 */
	fun plurals(n: Int): Int {
		if (n == 0) return 2
		// Only the last two digits of the absolute value count: 21 gives 0 and 23 gives 1, while
		// 12 and 111 give 2 because 11..19 override the last digit.
		val n10 = Math.abs(n) % 100
		val n1 = n10 % 10
		return if (n10 in 11..19) 2
		else if (n1 in 2..4) 1
		else if (n1 == 1) 0
		else 2
	}

	/**
	 * sets hours, minutes, seconds and milliseconds of date to 0
	 *
	 * @param millis date in millis
	 * @return modified date in millis
	 */
	fun removeTime(millis: Long): Long {
		// Resulting millis are local midnight in the default time zone; the Calendar overload
		// below mutates its argument in place.
		val cal = Calendar.getInstance()
		cal.timeInMillis = millis
		removeTime(cal)
		return cal.timeInMillis
	}

	fun removeTime(calendar: Calendar) {
		calendar[Calendar.HOUR_OF_DAY] = 0
		calendar[Calendar.MINUTE] = 0
		calendar[Calendar.SECOND] = 0
		calendar[Calendar.MILLISECOND] = 0
	}
}
