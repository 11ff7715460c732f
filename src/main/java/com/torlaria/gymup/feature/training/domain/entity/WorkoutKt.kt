/*
 * Extension functions derive statistics and display values for a Workout. Durations are elapsed
 * milliseconds: current is measured against the clock, and result against the finish time. Both
 * feed the acceptance checks, and the result duration also feeds intensity. A workout with no
 * finish time gets a negative result duration, which fails acceptance.
 */
@file:JvmName("WorkoutKt")

package com.torlaria.gymup.feature.training.domain.entity

import android.content.Context

import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.core.toDurationInHours
import com.torlaria.gymup.core.UnitHelper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.roundToInt

fun Workout.currentDuration(): Long =
    System.currentTimeMillis() - startDateTime

// negative before finished
fun Workout.resultDuration(): Long =
    (finishDateTime ?: 0) - startDateTime

fun Workout.tonnageInUnit(unit: Int): Float =
    UnitHelper.convert(tonnageKg ?: 0f, UnitHelper.UNIT_WEIGHT_KG, unit)

fun Workout.distanceInUnit(unit: Int): Float =
    UnitHelper.convert(distanceM ?: 0f, UnitHelper.UNIT_DISTANCE_M, unit)

fun Workout.isAcceptableResultDuration(): Boolean =
    isAcceptableDurationForWorkout(resultDuration())

fun Workout.isAcceptableCurrentDuration(): Boolean =
    isAcceptableDurationForWorkout(currentDuration())

fun Workout.intensityInUnit(unit: Int): Float {
    // Skips the division when the hour count is zero or negative. Tonnage is taken in tons so the
    // quotient is already in tons per hour before conversion.
    if (resultDuration().toDurationInHours() <= 0f) return 0f
    return UnitHelper.convert(
        tonnageInUnit(UnitHelper.UNIT_WEIGHT_TON) / resultDuration().toDurationInHours(),
        UnitHelper.UNIT_INTENSITY_TON_PER_HOUR,
        unit
    )
}

/**
 * Missing efforts count as zero, and the sum is always divided by two.
 */
fun Workout.avgEffortAuto(): Float =
    ((effortAuto1 ?: 0f) + (effortAuto2 ?: 0f)) / 2f

fun Workout.avgEffortAutoInPercents(): Int {
    val avgEffortAuto = avgEffortAuto()
    if (avgEffortAuto <= 0f) return 0
    // Maps an average of 1 to 0 and 5 to 100; for example, 3 gives (3 − 1) / 4 × 100 = 50.
    return (((avgEffortAuto - 1).toFloat() / 4) * 100).roundToInt()
}

val Workout.yearMonth: String
    get() {
        val sdf = SimpleDateFormat("yy-MM", Locale.getDefault())
        // GMT keeps the month key independent of the device time zone.
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        return sdf.format(Date(startDateTime))
    }

/**
 * Date, then landmark only when non-empty, joined by a single space; the overload below differs
 * only in where the date text comes from.
 */
fun Workout.getDescription(context: Context): String =
    mutableListOf<String?>().apply {
        add(startDateTime.toHumanDate(context))
        if (!landmark.isNullOrEmpty()) {
            add(landmark)
        }
    }.filterNotNull().joinToString(separator = " ")

fun Workout.getDescription(resProvider: ResProvider): String =
    mutableListOf<String?>().apply {
        add(resProvider.toHumanDate(startDateTime))
        if (!landmark.isNullOrEmpty()) {
            add(landmark)
        }
    }.filterNotNull().joinToString(separator = " ")

// accepted: at least 1 ms and shorter than 5 hours
fun isAcceptableDurationForWorkout(durationMs: Long): Boolean =
    durationMs in 1 until 5 * 60 * 60 * 1000L
