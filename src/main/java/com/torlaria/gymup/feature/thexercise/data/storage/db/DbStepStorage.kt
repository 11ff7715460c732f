/*
 * Keeps per-exercise step values in the exIndividualSettings table, with one row per pair of
 * th_exercise_id and measure. saveStep inserts or updates that row, and resetStep deletes it, so
 * that getIndividualStep returns null again. getIndividualStep reads the stored step as a value in
 * the measure's own unit and converts it into the caller's unit. replaceThExercise moves all step
 * rows from one exercise id to another.
 */
package com.torlaria.gymup.feature.thexercise.data.storage.db

import android.content.ContentValues

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getFloatOrNull
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.feature.shared.domain.MEASURE_DISTANCE_IMPERIAL
import com.torlaria.gymup.feature.shared.domain.MEASURE_DISTANCE_METRIC
import com.torlaria.gymup.feature.shared.domain.MEASURE_REPS
import com.torlaria.gymup.feature.shared.domain.MEASURE_TIME
import com.torlaria.gymup.feature.shared.domain.MEASURE_WEIGHT_IMPERIAL
import com.torlaria.gymup.feature.shared.domain.MEASURE_WEIGHT_METRIC

class DbStepStorage(private val dbManager: DbManager) : StepStorage {
    /**
     * A getter, so each access fetches dbManager.db again rather than holding one handle.
     */
    private val db get() = dbManager.db

    override fun resetStep(thExerciseId: Long, singleMeasure: Int) {
        val sql = ("DELETE FROM exIndividualSettings"
                + " WHERE th_exercise_id=" + thExerciseId
                + " AND measure=" + singleMeasure + ";")
        db.execSQL(sql)
    }

    /**
     * Checks whether a row already exists for the pair and then chooses between insert and update.
     * The values include both key columns, so either path leaves the same row contents.
     */
    override fun saveStep(thExerciseId: Long, singleMeasure: Int, step: Float) {
        val cv = ContentValues()
        cv.put("step", step)
        cv.put("measure", singleMeasure)
        cv.put("th_exercise_id", thExerciseId)
        val query = ("SELECT * FROM exIndividualSettings"
                + " WHERE th_exercise_id=" + thExerciseId
                + " AND measure=" + singleMeasure + ";")
        val c = db.rawQuery(query, null)
        if (c.count == 0) {
            db.insert("exIndividualSettings", null, cv)
        } else {
            // Updates every row matching the pair, so duplicate rows would all receive the new
            // step.
            db.update("exIndividualSettings", cv, "th_exercise_id=$thExerciseId AND measure=$singleMeasure", null)
        }
        c.close()
    }

    /**
     * Returns null when no row exists, when its step is NULL, or when the measure is not one of
     * the six handled below; only the first matching row is used.
     */
    override fun getIndividualStep(thExerciseId: Long, singleMeasure: Int, destUnit: Int?): Float? {
        var fStep: Float? = null
        val query = "SELECT step FROM exIndividualSettings WHERE step IS NOT NULL AND th_exercise_id=$thExerciseId AND measure=$singleMeasure;"
        db.rawQuery(query, null).use { c ->
            if (c.moveToFirst()) {
                fStep = c.getFloatOrNull("step")
            }
        }

        val step = fStep
        if (step != null) {
            // конвертируем шаг из единицы, соответствующей измерению, в destUnit
            val unitFromDefStepSt = when (singleMeasure) {
                // Maps the measure to the unit the step is stored in. For example, a
                // MEASURE_WEIGHT_METRIC step of 2.5 is treated as 2.5 kg before being converted to
                // destUnit, and any other measure returns null from the method.
                MEASURE_WEIGHT_METRIC -> UnitHelper.UNIT_WEIGHT_KG
                MEASURE_TIME -> UnitHelper.UNIT_TIME_SEC
                MEASURE_DISTANCE_METRIC -> UnitHelper.UNIT_DISTANCE_KM
                MEASURE_REPS -> UnitHelper.UNIT_QUANTITY_ONCE
                MEASURE_WEIGHT_IMPERIAL -> UnitHelper.UNIT_WEIGHT_LB
                MEASURE_DISTANCE_IMPERIAL -> UnitHelper.UNIT_DISTANCE_MI
                else -> return null
            }
            return UnitHelper.convert(step, unitFromDefStepSt, destUnit)
        }
        return null
    }

    /**
     * Rewrites only this table; other tables that refer to the exercise are repointed by
     * DbThExerciseStorage.replaceThExercise.
     */
    override fun replaceThExercise(thExerciseIdFrom: Long, thExerciseIdTo: Long) {
        db.execSQL("UPDATE exIndividualSettings SET th_exercise_id=$thExerciseIdTo WHERE th_exercise_id=$thExerciseIdFrom")
    }
}
