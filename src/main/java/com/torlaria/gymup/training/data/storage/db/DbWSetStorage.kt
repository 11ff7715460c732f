/*
 * Reads and writes workout sets in the SQLite table set_ for WSetStorage, using the database that
 * DbManager holds. Inserts and full updates go through ContentValues, while most reads and deletes
 * build raw SQL with the ids written into the text. Single-row and list reads both run a query and
 * turn each cursor row into a WSetSt with createWSet, which maps null columns to null, or to 0 for
 * workout_id and finishDateTime. Comment totals go through getCommentsByQuery.
 */
package com.torlaria.gymup.training.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.torlaria.gymup.common.data.storage.entity.CommentSt
import com.torlaria.gymup.common.utils.getFloatOrNull
import com.torlaria.gymup.common.utils.getIntOrNull
import com.torlaria.gymup.common.utils.getIntByName
import com.torlaria.gymup.common.utils.getLongByName
import com.torlaria.gymup.common.utils.getLongOrNull
import com.torlaria.gymup.common.utils.getStringByName
import com.torlaria.gymup.common.utils.getStringOrNull
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.training.data.storage.WSetStorage
import com.torlaria.gymup.training.data.storage.entity.WSetSt
import com.torlaria.gymup.training.data.storage.entity.WorkoutSt

class DbWSetStorage(private val dbManager: DbManager) : WSetStorage {

    /**
     * Read from dbManager on every access, so this class keeps no connection of its own.
     */
    private val db: SQLiteDatabase get() = dbManager.db

    override fun replaceSetComments(commentFrom: String, commentTo: String): Int {
        val cv = ContentValues()
        // Only exact text matches change, and the count of changed rows is returned.
        cv.put("comment", commentTo)
        return db.update("set_", cv, "comment=?", arrayOf(commentFrom))
    }

    override fun getSetsAmount(): Int {
        val query = "SELECT COUNT(*) AS amount FROM set_;"
        val cursor = db.rawQuery(query, null)
        // COUNT(*) yields one row even for an empty table; the 0 branch only covers a cursor with
        // no rows.
        val amount = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return amount
    }

    override fun getSetsComments(): List<CommentSt> {
        // Groups by comment text alone, so each distinct text gives one row whose amount counts
        // its sets, e.g. "slow" on 3 sets gives amount 3; th_exercise_id comes from one row of the
        // group as SQLite picks it. Null and empty comments are left out.
        val query = "SELECT set_.comment, workout.th_exercise_id, COUNT(*) AS amount" +
                " FROM set_ INNER JOIN workout ON set_.workout_id = workout._id" +
                " WHERE set_.comment IS NOT NULL AND set_.comment <> ''" +
                " GROUP BY set_.comment;"
        return getCommentsByQuery(query)
    }

    override fun updateSetsFormulaForThExercise(thExerciseId: Long, koef1: Float, koef2: Float) {
        // Sets are matched through their workout row's th_exercise_id. The float values are
        // written into the SQL as Kotlin prints them.
        val query = "UPDATE set_ SET koef1=$koef1, koef2=$koef2" +
                " WHERE workout_id IN (SELECT _id FROM workout" +
                " WHERE th_exercise_id=$thExerciseId);"
        db.execSQL(query)
    }

    override fun deleteSet(setId: Long) {
        val query = "DELETE FROM set_ WHERE _id=$setId;"
        db.execSQL(query)
    }

    override fun getLastAddedSet(workoutId: Long): WSetSt? {
        // The argument is compared with workout.training_id. Every set whose finishDateTime equals
        // the latest one under that training matches, so ties can return several rows, and
        // getWSetByQuery reads only the first.
        return getWSetByQuery(
            "SELECT * FROM set_ WHERE finishDateTime IN " +
                    "(SELECT MAX(finishDateTime) FROM set_ WHERE workout_id IN " +
                    "(SELECT _id FROM workout WHERE training_id = $workoutId));"
        )
    }

    override fun getSets(wExerciseId: Long): List<WSetSt> {
        // Oldest set first; the constant frequency column is not read by createWSet.
        return getWSetsByQuery(
            "SELECT *, 0 as frequency FROM set_ WHERE workout_id = $wExerciseId" +
                    " ORDER BY finishDateTime;"
        )
    }

    override fun getLastSet(wExerciseId: Long): WSetSt? {
        // Newest set of the workout, or null when it has none.
        return getWSetByQuery(
            "SELECT * FROM set_ WHERE workout_id = $wExerciseId" +
                    " ORDER BY finishDateTime DESC LIMIT 1;"
        )
    }

    override fun addWSet(wSet: WSetSt): Long {
        val cv = ContentValues()
        cv.put("workout_id", wSet.workoutId)
        cv.put("weight", wSet.weight)
        cv.put("reps", wSet.reps)
        cv.put("time", wSet.time)
        cv.put("distance", wSet.distance)
        cv.put("hard_sense", wSet.hardSense)
        cv.put("finishDateTime", wSet.finishDateTime)
        cv.put("comment", wSet.comment)
        cv.put("koef1", wSet.koef1)
        cv.put("koef2", wSet.koef2)
        cv.put("bindTime", wSet.bindTime)
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return db.insert("set_", null, cv)
    }

    override fun getWSet(setId: Long): WSetSt? {
        return getWSetByQuery("SELECT * FROM set_ WHERE _id = $setId;")
    }

    override fun saveWSet(wSet: WSetSt) {
        val cv = ContentValues()
        cv.put("workout_id", wSet.workoutId)
        cv.put("weight", wSet.weight)
        cv.put("reps", wSet.reps)
        cv.put("time", wSet.time)
        cv.put("distance", wSet.distance)
        cv.put("hard_sense", wSet.hardSense)
        cv.put("finishDateTime", wSet.finishDateTime)
        cv.put("comment", wSet.comment)
        cv.put("koef1", wSet.koef1)
        cv.put("koef2", wSet.koef2)
        cv.put("bindTime", wSet.bindTime)
        // Every column is overwritten from wSet; if no row has wSet.id, nothing changes and no
        // error is raised.
        db.update("set_", cv, "_id=${wSet.id}", null)
    }

    override fun getLastSetDateTime(workout: WorkoutSt): Long? {
        val query = "SELECT finishDateTime FROM set_" +
                " WHERE workout_id IN (SELECT _id FROM workout WHERE training_id = ${workout.id})" +
                " ORDER BY finishDateTime DESC LIMIT 1;"
        var lastSetDtm: Long? = null
        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            val dtmIndex = cursor.getColumnIndexOrThrow("finishDateTime")
            // The result is relative to the workout start, e.g. a finish of 1000600 with a start
            // of 1000000 gives 600. It is null when the training has no sets.
            lastSetDtm = cursor.getLong(dtmIndex) - workout.startDateTime
        }
        cursor.close()
        return lastSetDtm
    }

    /**
     * query must return 'comment', 'amount' and 'th_exercise_id' fields
     */
    private fun getCommentsByQuery(query: String): List<CommentSt> {
        val list = ArrayList<CommentSt>()
        val cursor = db.rawQuery(query, null)
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val text = cursor.getStringByName("comment")
            val amount = cursor.getIntByName("amount")
            // Nullable because the query may yield no th_exercise_id for a group.
            val thExerciseId = cursor.getLongOrNull("th_exercise_id")
            list.add(CommentSt(text, amount, thExerciseId))
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    /**
     * query must return _id, workout_id, weight, reps, distance, time, hard_sense, comment, koef1, koef2, finishDateTime, bindTime
     */
    private fun getWSetsByQuery(query: String): List<WSetSt> {
        val set = ArrayList<WSetSt>()
        val cursor = db.rawQuery(query, null)
        // Same empty-result behaviour as the comment loop: no rows gives an empty list.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            set.add(createWSet(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return set
    }

    private fun getWSetByQuery(query: String): WSetSt? {
        // use closes the cursor even though the block returns from inside it.
        db.rawQuery(query, null).use {
            return if (it.moveToFirst()) createWSet(it) else null
        }
    }

    /**
     * Use only with cursor after moveToFirst() is called with result on success
     */
    private fun createWSet(c: Cursor) = WSetSt(
        id = c.getLongByName("_id"),
        workoutId = c.getLongOrNull("workout_id") ?: 0,
        weight = c.getFloatOrNull("weight"),
        reps = c.getFloatOrNull("reps"),
        time = c.getFloatOrNull("time"),
        distance = c.getFloatOrNull("distance"),
        hardSense = c.getIntOrNull("hard_sense"),
        finishDateTime = c.getLongOrNull("finishDateTime") ?: 0,
        comment = c.getStringOrNull("comment"),
        koef1 = c.getFloatOrNull("koef1"),
        koef2 = c.getFloatOrNull("koef2"),
        bindTime = c.getLongOrNull("bindTime")
    )
}
