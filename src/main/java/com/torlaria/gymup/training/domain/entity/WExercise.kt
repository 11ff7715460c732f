/*
 * Builds a one-line stats summary for an exercise as a SpannedString. Tonnage, distance and time
 * appear only when positive, and each is converted to a metric or non-metric unit chosen from the
 * caller's unit setting. Then come the sets and reps counts, with the exercise count when the
 * exercise has children, and the average rest; all parts are joined with " • ". The effort percent
 * goes last, either as a span from Effort when needColor is true or as plain text.
 */
package com.torlaria.gymup.training.domain.entity

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.SpannedString
import com.torlaria.app_wear.data.Effort
import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.app_wear.utils.toDurationAsTime2ByMs
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.gymup.common.utils.positiveOrNull
import kotlin.math.roundToInt

// Maps the effort scale 1..5 onto 0..100 %
fun WExercise.effortAutoInPercents(): Int =
    (effortAuto?.let { ((it - 1) / 4) * 100 } ?: 0f).roundToInt()

fun WExercise.getWExerciseStatLine(
    context: Context,
    weightUnit: Int,
    distanceUnit: Int,
    needColor: Boolean
): SpannedString {
    // Parts are shown in the order they are added here.
    val strs = ArrayList<String>()

    tonnageKg.positiveOrNull()?.let { val tonnageKg = it
        val tonnageUnit = if (UnitHelper.isMetricUnit(weightUnit)) 2 else 3
        strs.add(UnitHelper.getValWithUnit(context.resources,
            UnitHelper.convert(tonnageKg, 1, tonnageUnit), tonnageUnit))
    }

    distanceM.positiveOrNull()?.let { val distanceM = it
        val distanceUnitRes = if (UnitHelper.isMetricUnit(distanceUnit)) 13 else 15
        strs.add(UnitHelper.getValWithUnit(context.resources,
            UnitHelper.convert(distanceM, 12, distanceUnitRes), distanceUnitRes))
    }

    timeMin.positiveOrNull()?.let {
        // Minutes become whole seconds before formatting, e.g. 1.5 min gives 90 s, and toLong
        // drops any fraction of a second.
        strs.add((it * 60).toLong().toDurationAsTime2BySec())
    }
    // The counts part is always added, with null counts shown as 0, e.g. "2 / 6 / 48" for a parent
    // and "3 / 30" otherwise.
    if (this.hasChild) {
        strs.add("${exercisesAmount ?: 0} / ${setsAmount ?: 0} / ${repsAmount ?: 0}")
    } else {
        strs.add("${setsAmount ?: 0} / ${repsAmount ?: 0}")
    }

    avgRestTimeMs.positiveOrNull()?.let { strs.add(it.toDurationAsTime2ByMs()) }
    var infoStr = strs.joinToString(separator = " • ")

    // A null effortAuto gives 0, so the effort part is skipped, as it is for an effortAuto of
    // exactly 1. An effortAuto of 3 gives (3-1)/4*100 = 50.
    val effort = effortAutoInPercents()
    if (effort > 0) {
        val separator = if (infoStr == "") "" else " • "
        infoStr += separator
        if (needColor) {
            val effortStr = SpannableStringBuilder().apply {
                append(infoStr)
                // Reaching here means effort > 0, which needs a non-null effortAuto, so the !!
                // cannot throw.
                append(Effort.getSpannedEffort(
                    context,
                    effortAuto!!,
                    "$effort%"
                ))
            }
            // Returning early here skips the plain-text append below.
            return SpannedString(effortStr)
        }
        infoStr += "$effort%"
    }
    return SpannedString(infoStr)
}
