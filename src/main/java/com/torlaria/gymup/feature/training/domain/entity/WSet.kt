/*
 * Keeps one set's measurements in fixed base units and converts them at the edges through
 * extension functions. Setters take a value with a unit id and store it converted. Getters either
 * default a missing value to 0 or, in the OrNull forms, return null. The derived values (tonnage,
 * total distance, 1RM, intensity, speed) all build on getFullWeight, getDistance and getRepsSmart,
 * so a change to koef1 or koef2 feeds into every weight-based result. The display helpers format
 * in desiredWeightUnit and desiredDistanceUnit.
 */
package com.torlaria.gymup.feature.training.domain.entity

import android.content.res.Resources
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.feature.calc.domain.CalcHelper

/**
 * One set of an exercise in a workout (a row of the set_ table). Weight is kept in kg
 * (UNIT_WEIGHT_KG), distance in m (UNIT_DISTANCE_M), time in minutes (UNIT_TIME_MIN). Full
 * weight = koef1 * weight + koef2, with koef2 in kg. The desired units and bindType are only for
 * display and are not stored. A new set (not stored yet) has id Long.MIN_VALUE.
 */
data class WSet(
    var id: Long = Long.MIN_VALUE,
    var wExerciseId: Long,
    var weightKg: Float? = null,
    var distanceM: Float? = null,
    var timeMin: Float? = null,
    var reps: Float? = null,
    var effort: Int? = null,
    var koef1: Float? = null,
    var koef2: Float? = null,
    var finishDateTime: Long,
    var comment: String? = null,
    var bindTime: Long? = null,
) {
    /**
     * These properties are declared in the class body rather than the constructor, so the data
     * class equals, hashCode and copy ignore them, and a copy gets these defaults back. Distance
     * is shown in km by default even though it is stored in m.
     */
    var desiredWeightUnit: Int = UnitHelper.UNIT_WEIGHT_KG
    var desiredDistanceUnit: Int = UnitHelper.UNIT_DISTANCE_KM
    var bindType: BindType? = null
}

/** Reps, or 1 when the set has none (a set without reps counts once). */
fun WSet.getRepsSmart(): Float = reps ?: 1f

/** koef1, or 1 when not set. */
fun WSet.getKoef1Smart(): Float = koef1 ?: 1f

/**
 * A missing koef2 reads as 0 in any unit.
 */
fun WSet.getKoef2InUnit(unit: Int): Float =
    UnitHelper.convert(koef2 ?: 0f, UnitHelper.UNIT_WEIGHT_KG, unit)

/**
 * A null argument clears koef2; any other value is converted from unitId into kg before it is
 * stored.
 */
fun WSet.setKoef2Smart(koefInUnit: Float?, unitId: Int) {
    koef2 = koefInUnit?.let { UnitHelper.convert(it, unitId, UnitHelper.UNIT_WEIGHT_KG) }
}

/**
 * Returns 0 for a set with no weight; use getWeightOrNull to tell "no weight" apart from a weight
 * of zero.
 */
fun WSet.getWeight(unit: Int): Float =
    UnitHelper.convert(weightKg ?: 0f, UnitHelper.UNIT_WEIGHT_KG, unit)

fun WSet.getWeightOrNull(gtUnit: Int): Float? =
    weightKg?.let { UnitHelper.convert(it, UnitHelper.UNIT_WEIGHT_KG, gtUnit) }

/**
 * Passing null clears the weight rather than storing 0.
 */
fun WSet.setWeightInUnit(weightInUnit: Float?, unitId: Int) {
    weightKg = weightInUnit?.let { UnitHelper.convert(it, unitId, UnitHelper.UNIT_WEIGHT_KG) }
}

/** koef1 * weight + koef2, in [unit]. */
fun WSet.getFullWeight(unit: Int): Float =
    UnitHelper.convert(
        getKoef1Smart() * (weightKg ?: 0f) + (koef2 ?: 0f),
        UnitHelper.UNIT_WEIGHT_KG,
        unit
    )

/**
 * The full weight is formatted by toWLN.
 */
fun WSet.getFullWeightSmart(unit: Int): String = getFullWeight(unit).toWLN()

/**
 * Null when the set has no weight, so the caller can hide the field instead of showing zero.
 */
fun WSet.getWeightWithCurrentUnit(res: Resources): String? =
    getWeightOrNull(desiredWeightUnit)?.let { UnitHelper.getValWithUnit2(res, it, desiredWeightUnit) }

/**
 * Returns 0 when no distance is stored.
 */
fun WSet.getDistance(unit: Int): Float =
    UnitHelper.convert(distanceM ?: 0f, UnitHelper.UNIT_DISTANCE_M, unit)

fun WSet.getDistanceOrNull(gtUnit: Int): Float? =
    distanceM?.let { UnitHelper.convert(it, UnitHelper.UNIT_DISTANCE_M, gtUnit) }

/**
 * Null clears the distance; otherwise the value is converted from unitId into metres.
 */
fun WSet.setDistanceInUnit(distanceInUnit: Float?, unitId: Int) {
    distanceM = distanceInUnit?.let { UnitHelper.convert(it, unitId, UnitHelper.UNIT_DISTANCE_M) }
}

fun WSet.getDistanceWithCurrentUnit(res: Resources): String? =
    getDistanceOrNull(desiredDistanceUnit)?.let {
        UnitHelper.getValWithUnit2(res, it, desiredDistanceUnit)
    }

fun WSet.getTimeOrNull(unit: Int): Float? =
    timeMin?.let { UnitHelper.convert(it, UnitHelper.UNIT_TIME_MIN, unit) }

fun WSet.setTimeInUnit(timeInUnit: Float?, unitId: Int) {
    timeMin = timeInUnit?.let { UnitHelper.convert(it, unitId, UnitHelper.UNIT_TIME_MIN) }
}

/** Full weight times reps, in a weight [unit] (kg, t or lb). */
fun WSet.getTonnage(unit: Int): Float = getFullWeight(unit) * getRepsSmart()

/** Distance times reps, in a distance [unit]. */
fun WSet.getTotalDistance(unit: Int): Float = getDistance(unit) * getRepsSmart()

/** One-rep max estimated from full weight and reps: mean of the Brzycki, Epley and Lander formulas. */
fun WSet.get1RM(unit: Int): Float {
    // The formula is applied to full weight, not raw weight. Example: koef1 2, weight 20 kg and
    // koef2 10 kg give 50 kg; a set without reps is treated as a single rep.
    val weight = getFullWeight(unit)
    val reps = getRepsSmart()
    return (CalcHelper.get1pmBrzycki(weight, reps) +
            CalcHelper.get1pmEpley(weight, reps) +
            CalcHelper.get1pmLander(weight, reps)) / 3f
}

/** Tonnage per hour of set time, in [unit] (t/h or lb/h). 0 when the set has no time. */
fun WSet.getIntensity(unit: Int): Float {
    // A missing time and a time of 0 both give 0 hours, and the early return avoids dividing by
    // zero.
    val hours = getTimeOrNull(UnitHelper.UNIT_TIME_HOURS) ?: 0f
    if (hours == 0f) return 0f
    // Tonnage is taken in tons before dividing, so the value is in t/h and must be converted from
    // UNIT_INTENSITY_TON_PER_HOUR. Example: 0.5 t over 0.5 h gives 1 t/h before the final
    // conversion.
    val tonsPerHour = getTonnage(UnitHelper.UNIT_WEIGHT_TON) / hours
    return UnitHelper.convert(tonsPerHour, UnitHelper.UNIT_INTENSITY_TON_PER_HOUR, unit)
}

/** Distance per hour of set time, in [unit] (km/h or mi/h). 0 when the set has no time. */
fun WSet.getSpeed(unit: Int): Float {
    val hours = getTimeOrNull(UnitHelper.UNIT_TIME_HOURS) ?: 0f
    if (hours == 0f) return 0f
    // Distance is taken in km before dividing, so the result starts in km/h.
    val kmPerHour = getDistance(UnitHelper.UNIT_DISTANCE_KM) / hours
    return UnitHelper.convert(kmPerHour, UnitHelper.UNIT_SPEED_KM_PER_HOUR, unit)
}
