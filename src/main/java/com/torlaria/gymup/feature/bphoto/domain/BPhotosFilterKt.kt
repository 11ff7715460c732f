@file:JvmName("BPhotosFilterKt")

package com.torlaria.gymup.feature.bphoto.domain

import java.util.Calendar

/**
 * миллисекунды начала выборки (время 0:00 в дату начала причем).
 * Если тип дат не установлен, то возвращается null
 */
fun BPhotosFilter.getResultStartTime(): Long? {
    if (datesType == null)
        return null
    // A custom range passes the stored bound through unchanged, null included.
    if (datesType == "custom")
        return customStartTime

    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    when (datesType) {
        BPhotosFilter.DATES_TYPE_7_DAYS -> calendar.add(Calendar.DAY_OF_YEAR, -7)
        BPhotosFilter.DATES_TYPE_30_DAYS -> calendar.add(Calendar.DAY_OF_YEAR, -30)
        BPhotosFilter.DATES_TYPE_90_DAYS -> calendar.add(Calendar.DAY_OF_YEAR, -90)
        BPhotosFilter.DATES_TYPE_LAST_MONTH -> {
            // The month is moved before the day is set, so on March 31 Calendar clamps to the end
            // of February, then day 1 gives February 1.
            calendar.add(Calendar.MONTH, -1)
            calendar.set(Calendar.DAY_OF_MONTH, 1) // 1st day of month
        }
        BPhotosFilter.DATES_TYPE_THIS_MONTH -> calendar.set(Calendar.DAY_OF_MONTH, 1) // 1st day of month
        BPhotosFilter.DATES_TYPE_LAST_YEAR -> {
            calendar.add(Calendar.YEAR, -1)
            calendar.set(Calendar.DAY_OF_YEAR, 1) // 1st day of year
        }
        BPhotosFilter.DATES_TYPE_THIS_YEAR -> calendar.set(Calendar.DAY_OF_YEAR, 1) // 1st day of year
    }
    return calendar.timeInMillis
}

/**
 * миллисекунды конца выборки (время 23:59 в дату конца причем).
 * Если тип дат не установлен, то возвращается null
 */
fun BPhotosFilter.getResultEndTime(): Long? {
    if (datesType == null)
        return null
    if (datesType == "custom")
        return customEndTime

    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, 23)
    calendar.set(Calendar.MINUTE, 59)
    calendar.set(Calendar.SECOND, 59)
    // Other preset types keep today as the end, so "thisM" ends today at 23:59:59, not at month
    // end.
    when (datesType) {
        BPhotosFilter.DATES_TYPE_LAST_MONTH -> {
            calendar.add(Calendar.MONTH, -1)
            // The maximum is read after moving back a month, so from March 15 the end is February
            // 28, or 29 in a leap year.
            calendar.set(
                Calendar.DAY_OF_MONTH,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            ) // last day of month
        }
        BPhotosFilter.DATES_TYPE_LAST_YEAR -> {
            calendar.add(Calendar.YEAR, -1)
            calendar[Calendar.DAY_OF_YEAR] = calendar.getActualMaximum(Calendar.DAY_OF_YEAR)
        }
    }
    return calendar.timeInMillis
}
