/*
 * Extension helpers on BaseExercise that tell whether it sits in a superset, count its enabled
 * measures, map its measure flags to a watch variant code, and build display text from its rest
 * times, one-rep max and progression rule. The text builders read localized strings from Resources
 * and format rest seconds with toDurationAsTime2BySec. getComplexStrategy reuses getOneRepMaxSmart
 * and isRoot, and every function only reads the exercise's fields.
 */
@file:JvmName("BaseExerciseKt")

package com.torlaria.gymup.exercise.domain

import android.content.res.Resources
import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.gymup.R
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName

/**
 * Param (weight, reps, etc.) measures supported:
 * 1 - weight (metric)
 * 2 - time (duration)
 * 3 - distance (metric)
 * 4 - reps
 * 5 - weight (imperial)
 * 6 - distance (imperial)
 */
const val MEASURE_WEIGHT_METRIC = 1
const val MEASURE_TIME = 2
const val MEASURE_DISTANCE_METRIC = 3
const val MEASURE_REPS = 4
const val MEASURE_WEIGHT_IMPERIAL = 5
const val MEASURE_DISTANCE_IMPERIAL = 6

fun BaseExercise.isRoot(): Boolean {
    return this.parentId == null
}

/**
 * Exact complement of isRoot.
 */
fun BaseExercise.isInsideSuperset(): Boolean {
    return this.parentId != null
}

/**
 * The rule and color are not checked here.
 */
fun BaseExercise.isAllParamsFilled(): Boolean {
    return (restAfterWarming != null
            && restAfterWorking != null
            && restAfterExercise != null
            && oneRepMaxKg != null)
}

/**
 * How many measures are enabled in base exercise.
 */
fun BaseExercise.getMeasuresAmount(): Int {
    // Ranges from 0 to 4; for example, weight and reps enabled gives 2.
    var res = 0
    if (isMeasureWeight) res++
    if (isMeasureDistance) res++
    if (isMeasureTime) res++
    if (isMeasureReps) res++

    return res
}

fun BaseExercise.getAllRestDurationsStr(res: Resources, useAutoMsgIfParamIsNull: Boolean = true): String? {
    // Returns null only when all three rests are unset; if any rest is set, the missing ones are
    // filled with the placeholder.
    if (this.restAfterWarming == null
        && this.restAfterWorking == null
        && this.restAfterExercise == null
    ) return null

    // With the flag off, a warming rest of 60 alone renders as the formatted 60 seconds followed
    // by "/-/-".
    val restAuto = if (useAutoMsgIfParamIsNull) res.getString(R.string.exercise_restAuto_msg) else "-"
    val restWarming = this.restAfterWarming?.let { toDurationAsTime2BySec(it) } ?: restAuto
    val restWorking = this.restAfterWorking?.let { toDurationAsTime2BySec(it) } ?: restAuto
    val restEx = this.restAfterExercise?.let { toDurationAsTime2BySec(it) } ?: restAuto

    return "%1\$s/%2\$s/%3\$s".format(restWarming, restWorking, restEx)
}

/**
 * Variant number which we should send to iOS Watch.
 * 1 - pair kg*reps (or only weight, or only reps)
 * 2 - time (duration)
 * 3 - distance
 * 4 - pair distance*time
 * 5 - pair kg*time
 * 0 - unknown
 */
fun BaseExercise.getMeasureForIos(): Int { // TODO imperial for ios
    // The first matching branch wins: weight, reps and time give 1; reps with time give 2;
    // distance with weight gives 3.
    return when {
        isMeasureWeight && isMeasureReps -> 1
        isMeasureDistance && isMeasureTime -> 4
        isMeasureWeight && isMeasureTime -> 5
        isMeasureDistance -> 3
        isMeasureTime -> 2
        isMeasureWeight || isMeasureReps -> 1
        else -> 0
    }
}

fun BaseExercise.getOneRepMaxSmart(res: Resources, metricSystem: Boolean): String? {
    // The stored value is in kg and is converted to the chosen system before the unit is attached.
    if (this.oneRepMaxKg != null) {
        val val1PMKg = this.oneRepMaxKg!!
        // UnitHelper weight unit codes: 1 - metric, 3 - imperial
        val measure = if (metricSystem) 1 else 3
        val val1PM = UnitHelper.convert(val1PMKg, UnitHelper.UNIT_WEIGHT_KG, measure)

        return res.getString(R.string.exercise_1pm_msg, UnitHelper.getValWithUnit2(res, val1PM, measure))
    } else {
        return null
    }
}

fun BaseExercise.getComplexStrategy(res: Resources, metricSystem: Boolean): String {
    val list = mutableListOf<String>()

    // A superset container skips its one-rep max and rule and can show only rest times.
    if (!this.hasChild) {
        val orm = getOneRepMaxSmart(res, metricSystem)
        if (orm != null) {
            list.add(orm)
        }
        if (this.rule != null) list.add(this.rule!!)
    }
    // Superset members show no rest times, and unset rests use the no-rest message here rather
    // than the auto message.
    if (this.isRoot()) {
        if (this.restAfterWarming != null || this.restAfterWorking != null || this.restAfterExercise != null) {
            val restWarming = this.restAfterWarming?.let { toDurationAsTime2BySec(it) }
                ?: res.getString(R.string.exercise_restNo_msg)
            val restWorking = this.restAfterWorking?.let { toDurationAsTime2BySec(it) }
                ?: res.getString(R.string.exercise_restNo_msg)
            val restEx = this.restAfterExercise?.let { toDurationAsTime2BySec(it) }
                ?: res.getString(R.string.exercise_restNo_msg)
            list.add("%1\$s/%2\$s/%3\$s".format(restWarming, restWorking, restEx))
        }
    }

    // An empty list yields an empty string.
    return list.joinToString(" \u2022 ")
}

fun BaseExercise.getDescription(thExerciseRepo: ThExerciseRepo): String {
    val list = mutableListOf<String?>()

    val thEx = thExerciseRepo.getThExercise(this.thExerciseId)
    // A null name is dropped by filterNotNull, so the result may be just the rule or empty; an
    // empty rule is skipped too.
    list.add(thEx?.getBestName()) // may be null
    if (!this.rule.isNullOrEmpty()) list.add(this.rule!!)
    return list.filterNotNull().joinToString(" ")
}
