/*
 * Holds one workout's record: timing, planning window, two effort values, totals and pulse.
 * Extension functions derive display values from it. Durations are millisecond differences from
 * startDateTime. Tonnage and distance go through UnitHelper.convert, with null read as 0.
 * Intensity divides the converted tonnage by the finished duration in hours. The two effort fields
 * are averaged and mapped onto percents, and the start time is formatted as a date.
 */
package com.torlaria.gymup.training.domain.entity

import android.content.Context
import com.torlaria.app_wear.utils.toDurationInHours
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.app_wear.utils.UnitHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * All fields are var, so copies and equality from the data class reflect the current values.
 */
data class Workout(
    var id: Long,
    /**
     * ID пользователя - владельца тренировки
     */
    var userId: Long?,
    /**
     * ID дня тренировочной программы
     */
    var dayId: Long?,
    var startDateTime: Long,
    var finishDateTime: Long?,
    var name: String?,
    /**
     * Ориентир
     */
    var landmark: String?,
    var comment: String?,
    /**
     * Тренировка запланирована с даты
     */
    var plannedFrom: Long?,
    /**
     * Тренировка запланирована по дату
     */
    var plannedTo: Long?,
    var color: Int?,
    var effortAuto1: Float?,
    var effortAuto2: Float?,
    /**
     * Суммарный тоннаж тренировки в кг
     */
    var tonnageKg: Float?,
    /**
     * суммарная дистанция, в метрах
     */
    var distanceM: Float?,
    var exercisesAmount: Int?,
    var setsAmount: Int?,
    var repsAmount: Int?,
    var avgPulse: Float?,
    var calories: Float?
)

fun Workout.currentDuration(): Long {
    /**
     * Measured against the clock, so it keeps growing while the workout runs.
     */
    return System.currentTimeMillis() - this.startDateTime
}

fun Workout.resultDuration(): Long {
    // With no finishDateTime, this is 0 minus the start time, a negative value. intensityInUnit
    // treats that as no duration.
    return (this.finishDateTime ?: 0L) - this.startDateTime
}

fun Workout.tonnageInUnit(unit: Int): Float {
    val tonnage = this.tonnageKg ?: 0f
    return UnitHelper.convert(tonnage, 1, unit)
}

fun Workout.distanceInUnit(unit: Int): Float {
    val distance = this.distanceM ?: 0f
    return UnitHelper.convert(distance, 12, unit)
}

fun Workout.intensityInUnit(unit: Int): Float {
    // return 0 when there is no positive duration
    return if (resultDuration().toDurationInHours() <= 0f) {
        0f
    } else {
        // For example, 3000 in unit 2 over 1.5 h gives 2000 per hour. That rate is then converted
        // from code 22 to the requested unit.
        val intensity = tonnageInUnit(2) / resultDuration().toDurationInHours()
        UnitHelper.convert(intensity, 22, unit)
    }
}

fun Workout.avgEffortAuto(): Float {
    // A missing value counts as 0 and still divides by 2, e.g. 4 and null average to 2.
    return ((this.effortAuto1 ?: 0f) + (this.effortAuto2 ?: 0f)) / 2
}

fun Workout.avgEffortAutoInPercents(): Int {
    val avgEffortAuto = this.avgEffortAuto()
    // An average of 3 gives (3-1)/4*100 = 50. An average of 0, meaning both values are null or
    // zero, gives 0.
    return if (avgEffortAuto <= 0) {
        0
    } else {
        (((avgEffortAuto - 1) / 4) * 100f).roundToInt()
    }
}

// yy-MM, for example: "14-01"
fun Workout.getYearMonth(): String {
    // The zone is fixed to GMT, so the month follows UTC and not the device zone. A new formatter
    // is built on every call.
    val monthDateFormat =
        SimpleDateFormat("yy-MM", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("GMT") }
    return monthDateFormat.format(Date(startDateTime))
}

fun Workout.getDescription(context: Context): String {
    val items = mutableListOf<String?>()
    items.add(startDateTime.toHumanDate(context))
    // An empty landmark is left out, so the result is just the date, or the date and landmark
    // separated by a space.
    if (landmark != null && landmark?.isNotEmpty() == true) {
        items.add(landmark)
    }

    return items.filterNotNull().joinToString(" ")
}
