/*
 * Stores exercises of training days in the SQLite "exercise" table. Each row belongs to a day
 * through day_id and may sit under another exercise through parent_id, so callers read a day's top
 * level with getRootExercises and each group's members with getChildExercises. Rows may also point
 * at an entry through th_exercise_id, and the two id-list queries collect those references per
 * program or per day. All row reads go through the private createExercise mapper, which must match
 * the columns written by addExerciseToDay and saveExercise.
 */
package com.torlaria.gymup.program.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns

import com.torlaria.gymup.common.utils.getBooleanOrFalse
import com.torlaria.gymup.common.utils.getFloatOrNull
import com.torlaria.gymup.common.utils.getIntOrNull
import com.torlaria.gymup.common.utils.getLongByName
import com.torlaria.gymup.common.utils.getLongOrNull
import com.torlaria.gymup.common.utils.getStringOrNull
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.program.data.storage.ExerciseStorage
import com.torlaria.gymup.program.data.storage.entity.ExerciseSt

class DbExerciseStorage(private val dbManager: DbManager) : ExerciseStorage {

    private val db: SQLiteDatabase get() = dbManager.db

    override fun getExercise(exerciseId: Long): ExerciseSt? {
        //language=SQL
        val sql = "SELECT * FROM exercise " +
                "WHERE ${BaseColumns._ID} = $exerciseId;"
        db.rawQuery(sql, null).use {
            // use closes the cursor even on the early return; null comes back when no row has that
            // id.
            if (it.moveToFirst()) return it.createExercise() else return null
        }
    }

    /** Root exercises are exercises whose parent_id is null */
    override fun getRootExercises(dayId: Long): List<ExerciseSt> {
        val exercises = arrayListOf<ExerciseSt>()

        //language=SQL
        val sql = "SELECT * FROM exercise " +
                "WHERE day_id=$dayId " +
                "AND parent_id IS NULL " +
                "ORDER BY order_num;"
        // Rows with a parent are left out even when their day_id matches, so they are reached only
        // through getChildExercises.
        val cursor = db.rawQuery(sql, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            exercises.add(cursor.createExercise())
            cursor.moveToNext()
        }
        cursor.close()
        return exercises
    }

    /**
     * Children are found by parent_id alone, whatever their day_id, and come back in order_num
     * order; an exercise with no children gives an empty list.
     */
    override fun getChildExercises(exerciseId: Long): List<ExerciseSt> {
        val exercises = arrayListOf<ExerciseSt>()

        //language=SQL
        val sql = "SELECT * FROM exercise " +
                "WHERE parent_id = $exerciseId " +
                "ORDER BY order_num;"
        val cursor = db.rawQuery(sql, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            exercises.add(cursor.createExercise())
            cursor.moveToNext()
        }
        cursor.close()
        return exercises
    }

    override fun getFirstExerciseWithThExercise(thExerciseId: Long): ExerciseSt? {
        // There is no ORDER BY, so when several exercises share this id, the one returned is
        // whichever the cursor yields first; null when none match.
        val sql = "SELECT * FROM exercise " +
                "WHERE th_exercise_id=$thExerciseId;"
        val cursor = db.rawQuery(sql, null)
        cursor.use { c ->
            if (c.moveToFirst()) return c.createExercise()
        }
        return null
    }

    override fun addExerciseToDay(exercise: ExerciseSt): Long {
        val cv = ContentValues().apply {
            put("day_id", exercise.dayId)
            // hasChild and the isMeasure flags are read back by createExercise, which turns a null
            // column into false.
            put("hasChild", exercise.hasChild)
            put("parent_id", exercise.parentId)
            put("th_exercise_id", exercise.thExerciseId)
            put("rule", exercise.rule)
            put("order_num", exercise.orderNum)
            put("restTime", exercise.restTime)
            put("restTimeAfterWarming", exercise.restTimeAfterWarming)
            put("restTimeAfterExercise", exercise.restTimeAfterExercise)
            put("isMeasureWeight", exercise.isMeasureWeight)
            put("isMeasureDistance", exercise.isMeasureDistance)
            put("isMeasureTime", exercise.isMeasureTime)
            put("isMeasureReps", exercise.isMeasureReps)
            put("color", exercise.color)
            // The oneRepMaxKg property is kept in the column named oneRepMax, the same column
            // createExercise reads it from.
            put("oneRepMax", exercise.oneRepMaxKg)
        }
        // SQLite assigns the id, and insert returns the new row id, or -1 if the insert fails.
        return db.insert("exercise", null, cv)
    }

    override fun deleteExercise(exerciseId: Long) {
        // Removes the exercise and its direct children in one statement; rows whose parent is one
        // of those children are not matched by this condition.
        db.execSQL("DELETE FROM exercise WHERE ${BaseColumns._ID}=" +
                "$exerciseId OR parent_id=$exerciseId")
    }

    override fun saveExercise(exercise: ExerciseSt) {
        val cv = ContentValues().apply {
            put("day_id", exercise.dayId)
            put("hasChild", exercise.hasChild)
            put("parent_id", exercise.parentId)
            put("th_exercise_id", exercise.thExerciseId)
            put("rule", exercise.rule)
            put("order_num", exercise.orderNum)
            put("restTime", exercise.restTime)
            put("restTimeAfterWarming", exercise.restTimeAfterWarming)
            put("restTimeAfterExercise", exercise.restTimeAfterExercise)
            put("isMeasureWeight", exercise.isMeasureWeight)
            put("isMeasureDistance", exercise.isMeasureDistance)
            put("isMeasureTime", exercise.isMeasureTime)
            put("isMeasureReps", exercise.isMeasureReps)
            put("color", exercise.color)
            put("oneRepMax", exercise.oneRepMaxKg)
        }
        // Rewrites all mapped columns of the row with exercise.id, so a changed dayId or parentId
        // moves the exercise to another day or group; the column list mirrors addExerciseToDay.
        db.update("exercise", cv, "${BaseColumns._ID}=${exercise.id}", null)
    }

    /** Gets referred th_exercise_ids for specified program ID. */
    override fun getThExIdsForProgram(programId: Long): List<Long> {
        val thExIds = arrayListOf<Long>()
        //language=SQL
        val sql = "SELECT DISTINCT th_exercise_id " +
                "FROM exercise " +
                "WHERE th_exercise_id IS NOT NULL AND " +
                "day_id IN (" +
                "SELECT ${BaseColumns._ID} FROM day " +
                "WHERE program_id = $programId" +
                ");"
        // The subquery gathers the ids of all days in the program, and DISTINCT collapses repeats:
        // if one day refers to 5 and 7 and another to 7, the list holds 5 and 7 once each, in no
        // set order.
        val cursor = db.rawQuery(sql, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            // Column 0 is the only selected column, th_exercise_id, and the WHERE clause has
            // already excluded its nulls.
            thExIds.add(cursor.getLong(0))
            cursor.moveToNext()
        }
        cursor.close()
        return thExIds
    }

    /** Gets referred th_exercise_ids for specified day ID. */
    override fun getThExIdsForDay(dayId: Long): List<Long> {
        val thExIds = arrayListOf<Long>()
        //language=SQL
        val sql = "SELECT DISTINCT th_exercise_id " +
                "FROM exercise " +
                "WHERE th_exercise_id IS NOT NULL AND " +
                "day_id = $dayId;"
        // The same DISTINCT collection as the program query, limited to the rows of one day.
        val cursor = db.rawQuery(sql, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            thExIds.add(cursor.getLong(0))
            cursor.moveToNext()
        }
        cursor.close()
        return thExIds
    }


    // PRIVATE

    private fun Cursor.createExercise(): ExerciseSt {
        // Null columns map to defaults: dayId and orderNum become 0, and hasChild and every
        // isMeasure flag become false, while parentId, thExerciseId, rule, the rest times, color
        // and oneRepMaxKg stay null.
        return ExerciseSt(
            id = getLongByName(BaseColumns._ID),
            dayId = getLongOrNull("day_id") ?: 0,
            hasChild = getBooleanOrFalse("hasChild"),
            parentId = getLongOrNull("parent_id"),
            thExerciseId = getLongOrNull("th_exercise_id"),
            rule = getStringOrNull("rule"),
            orderNum = getLongOrNull("order_num") ?: 0,
            isMeasureWeight = getBooleanOrFalse("isMeasureWeight"),
            isMeasureDistance = getBooleanOrFalse("isMeasureDistance"),
            isMeasureTime = getBooleanOrFalse("isMeasureTime"),
            isMeasureReps = getBooleanOrFalse("isMeasureReps"),
            restTime = getIntOrNull("restTime"),
            restTimeAfterWarming = getIntOrNull("restTimeAfterWarming"),
            restTimeAfterExercise = getIntOrNull("restTimeAfterExercise"),
            color = getIntOrNull("color"),
            oneRepMaxKg = getFloatOrNull("oneRepMax")
        )
    }
}
