/*
 * Builds display strings for exercises from their rest durations, one-rep max and rule, plus
 * effort descriptions. Text comes from Android string resources through the context, the weight
 * unit follows the locale manager's metric setting, and names come from thExerciseRepo.
 * getExerciseComplexStrategy reuses getOneRepMaxSmart, and no method keeps state between calls.
 */
package com.torlaria.gymup.feature.shared.data

import android.content.Context
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.common.presentation.widget.EffortHelper
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.feature.shared.domain.BaseExercise
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.shared.domain.isRoot
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo

class EntityResHelperImpl(
    private val context: Context,
    private val localeManager: LocaleManager,
    private val thExerciseRepo: ThExerciseRepo,
) : EntityResHelper {

    /**
     * Returns null when all three rest values are null. Otherwise it returns
     * warming/working/exercise, each formatted by toDurationAsTime2BySec. For example, a warming
     * rest of 60 with the others unset and no auto message gives the formatted 60 followed by
     * /-/-.
     */
    override fun getAllRestDurationsStr(
        baseExercise: BaseExercise,
        useAutoMsgIfParamIsNull: Boolean
    ): String? {
        var result: String? = null
        if (baseExercise.restAfterWarming != null ||
            baseExercise.restAfterWorking != null ||
            baseExercise.restAfterExercise != null
        ) {
            // Missing values show the auto-rest message only when requested, otherwise a dash.
            val nullVal = if (useAutoMsgIfParamIsNull)
                context.getString(R.string.exercise_restAuto_msg) else "-"
            val warmingStr = baseExercise.restAfterWarming?.toDurationAsTime2BySec() ?: nullVal
            val workingStr = baseExercise.restAfterWorking?.toDurationAsTime2BySec() ?: nullVal
            val exerciseStr = baseExercise.restAfterExercise?.toDurationAsTime2BySec() ?: nullVal
            result = "%1\$s/%2\$s/%3\$s".format(warmingStr, workingStr, exerciseStr)
        }
        return result
    }

    override fun getExerciseComplexStrategy(baseExercise: BaseExercise): String? {
        val list = mutableListOf<String?>()
        // Only exercises without children get the one-rep max and rule; either may be null and is
        // then dropped by filterNotNull.
        if (!baseExercise.hasChild) {
            list.add(getOneRepMaxSmart(baseExercise))
            list.add(baseExercise.rule)
        }
        // The rest triple is added only for root exercises with at least one rest set, and unset
        // values read as the no-rest message.
        if (baseExercise.isRoot() && (baseExercise.restAfterWarming != null ||
                baseExercise.restAfterWorking != null ||
                baseExercise.restAfterExercise != null)
        ) {
            val warmingStr = baseExercise.restAfterWarming?.toDurationAsTime2BySec()
                ?: context.getString(R.string.exercise_restNo_msg)
            val workingStr = baseExercise.restAfterWorking?.toDurationAsTime2BySec()
                ?: context.getString(R.string.exercise_restNo_msg)
            val exerciseStr = baseExercise.restAfterExercise?.toDurationAsTime2BySec()
                ?: context.getString(R.string.exercise_restNo_msg)
            list.add("%1\$s/%2\$s/%3\$s".format(warmingStr, workingStr, exerciseStr))
        }
        // An empty list yields an empty string, so this never returns null.
        return list.filterNotNull().joinToString(" • ")
    }

    override fun getDescription(baseExercise: BaseExercise): String {
        val list = mutableListOf<String?>()
        // An unknown id or a null bestName adds null, which is dropped below.
        list.add(thExerciseRepo.getThExercise(baseExercise.thExerciseId)?.bestName)
        // Unlike the strategy string, an empty rule is skipped here too.
        if (!baseExercise.rule.isNullOrEmpty()) {
            list.add(baseExercise.rule)
        }
        return list.filterNotNull().joinToString(" ")
    }

    override fun getHardSenseDescrById(effortId: Int): String {
        return EffortHelper.getHardSenseDescrById(effortId, context.resources)
    }

    override fun getOneRepMaxSmart(baseExercise: BaseExercise): String? {
        // No stored one-rep max means no text at all.
        val oneRepMaxKg = baseExercise.oneRepMaxKg ?: return null
        // unit code passed to UnitHelper: kilograms for the metric system, pounds otherwise
        val units = if (localeManager.metricSystem) UnitHelper.UNIT_WEIGHT_KG else UnitHelper.UNIT_WEIGHT_LB
        // The stored value is always in kilograms, so on metric locales it converts kg to kg.
        val oneRepMaxInCurrUnits = UnitHelper.convert(oneRepMaxKg, UnitHelper.UNIT_WEIGHT_KG, units)
        return context.getString(
            R.string.exercise_1pm_msg, UnitHelper.getValWithUnit2(
                context.resources, oneRepMaxInCurrUnits, units
            )
        )
    }
}
