/*
 * Reads and writes rows of the SQLite exercise table and turns each row into an ExerciseSt and
 * back. Exercises form a tree. Root rows have a null parent_id and belong to a day, while child
 * rows name their parent in parent_id, and both kinds are listed by order_num. Every query goes
 * through the db property, and every row is mapped by createExercise. The column names used there,
 * in addExerciseToDay and in saveExercise must therefore stay aligned.
 */
package com.torlaria.gymup.feature.program.data.storage.db

import android.content.ContentValues
import android.database.Cursor

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getBooleanOrFalse
import com.torlaria.gymup.appcore.utils.getFloatOrNull
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.program.data.storage.ExerciseStorage
import com.torlaria.gymup.feature.program.data.storage.entity.ExerciseSt

class DbExerciseStorage(
    private val dbManager: DbManager
) : ExerciseStorage {

    /**
     * A getter rather than a stored value, so each call uses whatever database dbManager currently
     * exposes.
     */
    private val db get() = dbManager.db

    override fun getExercise(exerciseId: Long): ExerciseSt? {
        // use closes the cursor even on the early return; only the first row is mapped, and an
        // unknown id gives null.
        db.rawQuery("SELECT * FROM exercise WHERE _id = $exerciseId;", null).use {
            return if (it.moveToFirst()) {
                createExercise(it)
            } else null
        }
    }

    override fun getRootExercises(dayId: Long): List<ExerciseSt> {
        val exercises = mutableListOf<ExerciseSt>()

        // Only top-level exercises of the day are selected, sorted by order_num so the list
        // follows the stored order.
        val query = "SELECT * FROM exercise WHERE day_id=$dayId AND parent_id IS NULL ORDER BY order_num;"
        val c = db.rawQuery(query, null)
        // On an empty result isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            exercises.add(createExercise(c))
            c.moveToNext()
        }
        c.close()
        return exercises
    }

    override fun getChildExercises(exerciseId: Long): List<ExerciseSt> {
        val childExercises = mutableListOf<ExerciseSt>()

        // Returns direct children only; rows nested deeper are not reached from here.
        val query = "SELECT * FROM exercise WHERE parent_id = $exerciseId ORDER BY order_num;"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            childExercises.add(createExercise(c))
            c.moveToNext()
        }
        c.close()
        return childExercises
    }

    override fun getFirstExerciseWithThExercise(thExerciseId: Long): ExerciseSt? {
        // There is no ORDER BY, so when several exercises share this th_exercise_id, which one
        // comes back is up to SQLite.
        db.rawQuery("SELECT * FROM exercise WHERE th_exercise_id=$thExerciseId;", null).use {
            return if (it.moveToFirst()) {
                createExercise(it)
            } else null
        }
    }

    /**
     * _id is not set, so SQLite assigns it; the returned value is the new row id, or -1 if the
     * insert fails.
     */
    override fun addExerciseToDay(exercise: ExerciseSt): Long {
        val values = ContentValues()

        values.put("day_id", exercise.dayId)
        values.put("hasChild", exercise.hasChild)
        values.put("parent_id", exercise.parentId)
        values.put("th_exercise_id", exercise.thExerciseId)
        values.put("rule", exercise.rule)
        values.put("order_num", exercise.orderNum)
        values.put("restTime", exercise.restTime)
        values.put("restTimeAfterWarming", exercise.restTimeAfterWarming)
        values.put("restTimeAfterExercise", exercise.restTimeAfterExercise)
        values.put("isMeasureWeight", exercise.isMeasureWeight)
        values.put("isMeasureDistance", exercise.isMeasureDistance)
        values.put("isMeasureTime", exercise.isMeasureTime)
        values.put("isMeasureReps", exercise.isMeasureReps)
        values.put("color", exercise.color)
        values.put("oneRepMax", exercise.oneRepMaxKg)

        return db.insert("exercise", null, values)
    }

    override fun deleteExercise(exerciseId: Long) {
        // Removes the exercise and the rows whose parent_id names it in one statement;
        // grandchildren are not matched.
        db.execSQL("DELETE FROM exercise WHERE _id=$exerciseId OR parent_id=$exerciseId")
    }

    /**
     * Overwrites every mapped column of the row whose _id equals exercise.id; the id itself is
     * never written, and an id with no row changes nothing.
     */
    override fun saveExercise(exercise: ExerciseSt) {
        val values = ContentValues()

        values.put("day_id", exercise.dayId)
        values.put("hasChild", exercise.hasChild)
        values.put("parent_id", exercise.parentId)
        values.put("th_exercise_id", exercise.thExerciseId)
        values.put("rule", exercise.rule)
        values.put("order_num", exercise.orderNum)
        values.put("restTime", exercise.restTime)
        values.put("restTimeAfterWarming", exercise.restTimeAfterWarming)
        values.put("restTimeAfterExercise", exercise.restTimeAfterExercise)
        values.put("isMeasureWeight", exercise.isMeasureWeight)
        values.put("isMeasureDistance", exercise.isMeasureDistance)
        values.put("isMeasureTime", exercise.isMeasureTime)
        values.put("isMeasureReps", exercise.isMeasureReps)
        values.put("color", exercise.color)
        values.put("oneRepMax", exercise.oneRepMaxKg)

        db.update("exercise", values, "_id=${exercise.id}", null)
    }

    override fun getThExIdsForProgram(programId: Long): List<Long> {
        val thExIds = mutableListOf<Long>()

        // The subquery collects the program's day ids, so exercises from all its days count;
        // DISTINCT collapses repeats and rows without th_exercise_id are left out, so days holding
        // th ids 5, 7 and 7, 9 give 5, 7, 9 in no fixed order.
        val query = "SELECT DISTINCT th_exercise_id FROM exercise WHERE " +
                "th_exercise_id IS NOT NULL AND day_id IN (SELECT _id FROM day WHERE " +
                "program_id = $programId);"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            // Column 0 is the only selected column.
            thExIds.add(c.getLong(0))
            c.moveToNext()
        }
        c.close()
        return thExIds
    }

    override fun getThExIdsForDay(dayId: Long): List<Long> {
        val thExIds = mutableListOf<Long>()

        val query = "SELECT DISTINCT th_exercise_id FROM exercise WHERE " +
                "th_exercise_id IS NOT NULL " +
                "AND day_id = $dayId;"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            thExIds.add(c.getLong(0))
            c.moveToNext()
        }
        c.close()
        return thExIds
    }

    /**
     * Looks columns up by name, so the column order of SELECT * does not matter; a missing day_id
     * or order_num falls back to 0, flags to false, and the rest to null.
     */
    private fun createExercise(c: Cursor): ExerciseSt {
        val id = c.getLongByName("_id")
        val dayId = c.getLongOrNull("day_id") ?: 0
        val hasChild = c.getBooleanOrFalse("hasChild")
        val parentId = c.getLongOrNull("parent_id")
        val thExerciseId = c.getLongOrNull("th_exercise_id")
        val rule = c.getStringOrNull("rule")
        val orderNum = c.getLongOrNull("order_num") ?: 0
        val isMeasureWeight = c.getBooleanOrFalse("isMeasureWeight")
        val isMeasureDistance = c.getBooleanOrFalse("isMeasureDistance")
        val isMeasureTime = c.getBooleanOrFalse("isMeasureTime")
        val isMeasureReps = c.getBooleanOrFalse("isMeasureReps")
        val restTime = c.getIntOrNull("restTime")
        val restTimeAfterWarming = c.getIntOrNull("restTimeAfterWarming")
        val restTimeAfterExercise = c.getIntOrNull("restTimeAfterExercise")
        val color = c.getIntOrNull("color")
        val oneRepMaxKg = c.getFloatOrNull("oneRepMax")

        // Arguments are positional, so this order must match ExerciseSt's constructor; it differs
        // from the read order above, with the rest times before the measure flags.
        return ExerciseSt(
            id, dayId, hasChild, parentId, thExerciseId, rule, orderNum, restTime,
            restTimeAfterWarming, restTimeAfterExercise,
            isMeasureWeight, isMeasureDistance, isMeasureTime, isMeasureReps,
            color, oneRepMaxKg
        )
    }
}
