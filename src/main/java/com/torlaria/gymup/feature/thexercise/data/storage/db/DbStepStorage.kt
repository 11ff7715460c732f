package com.torlaria.gymup.feature.thexercise.data.storage.db

import android.content.ContentValues

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getFloatOrNull
import com.torlaria.gymup.core.UnitHelper

/**
 * Keeps one step per (th_exercise_id, measure) pair in exIndividualSettings.
 */
class DbStepStorage(private val dbManager: DbManager) : StepStorage {
    private val db get() = dbManager.db

    override fun resetStep(thExerciseId: Long, singleMeasure: Int) {
        val sql = ("DELETE FROM exIndividualSettings"
                + " WHERE th_exercise_id=" + thExerciseId
                + " AND measure=" + singleMeasure + ";")
        db.execSQL(sql)
    }

    /**
     * Insert-or-update: existing rows for the pair are counted first. The update rewrites every
     * matching row.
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
            db.update("exIndividualSettings", cv, "th_exercise_id=$thExerciseId AND measure=$singleMeasure", null)
        }
        c.close()
    }

    override fun getIndividualStep(thExerciseId: Long, singleMeasure: Int, destUnit: Int?): Float? {
        var fStep: Float? = null
        // A row whose step is NULL counts as having no individual step.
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
                1 -> 1
                2 -> 52
                3 -> 13
                4 -> 41
                5 -> 3
                6 -> 15
                else -> return null
            }
            return UnitHelper.convert(step, unitFromDefStepSt, destUnit)
        }
        return null
    }

    override fun replaceThExercise(thExerciseIdFrom: Long, thExerciseIdTo: Long) {
        db.execSQL("UPDATE exIndividualSettings SET th_exercise_id=$thExerciseIdTo WHERE th_exercise_id=$thExerciseIdFrom")
    }
}
