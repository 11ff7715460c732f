/*
 * Stores and reads exercise sets in the SQLite table set_, using whatever database DbManager
 * currently holds. Reads run raw SQL through shared helpers that turn each cursor row into a
 * WSetSt via Cursor.createWSet, or into a CommentSt for grouped comments. Writes use ContentValues
 * or SQL strings built with templates. Each set points to a workout row through workout_id, and
 * queries reach th_exercise_id or training_id by joining or sub-selecting on that table.
 */
package com.torlaria.gymup.feature.training.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getFloatOrNull
import com.torlaria.gymup.appcore.utils.getIntByName
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringByName
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.training.data.storage.WSetStorage
import com.torlaria.gymup.feature.training.data.storage.entity.WSetSt

class DbWSetStorage(
    private val dbManager: DbManager
) : WSetStorage {

    /**
     * This is a getter rather than a stored field, so each use asks DbManager for its database at
     * that moment.
     */
    private val db: SQLiteDatabase get() = dbManager.db

    /**
     * Only sets whose comment equals commentFrom exactly are changed, and a null commentTo writes
     * NULL. The result is the number of rows updated, which is 0 when nothing matches.
     */
    override fun replaceSetComments(commentFrom: String, commentTo: String?): Int {
        val values = ContentValues().apply {
            put("comment", commentTo)
        }
        return db.update(
            "set_", values, "comment=?",
            arrayOf(commentFrom)
        )
    }

    override fun getSetsAmount(): Int {
        val selectQuery = "SELECT COUNT(*) AS amount FROM set_;"
        // COUNT(*) returns one row even on an empty table, so the 0 branch only covers a cursor
        // that has no row at all.
        db.rawQuery(selectQuery, null).use { c ->
            return if (c.moveToFirst()) c.getInt(0)
            else 0
        }
    }

    /**
     * Groups by comment text alone, so amount counts the non-empty set comments sharing that text.
     * The th_exercise_id for a group comes from whichever row SQLite picks, because it is a bare
     * column in an aggregate query.
     */
    override fun getSetsComments(): List<CommentSt> = getCommentsByQuery(
        "SELECT set_.comment, " +
                "workout.th_exercise_id, " +
                "COUNT(*) AS amount " +
                "FROM set_ INNER JOIN workout " +
                "ON set_.workout_id = workout._id " +
                "WHERE set_.comment IS NOT NULL " +
                "AND set_.comment <> '' " +
                "GROUP BY set_.comment;"
    )

    override fun updateSetsFormulaForThExercise(
        thExerciseId: Long,
        koef1: Float,
        koef2: Float
    ) {
        // Overwrites koef1 and koef2 on every set whose workout row has this th_exercise_id. The
        // float values are inlined using their Kotlin string form.
        val updateQuery = "UPDATE set_ " +
                "SET koef1=$koef1, koef2=$koef2 " +
                "WHERE workout_id IN " +
                "(SELECT _id FROM workout " +
                "WHERE th_exercise_id=$thExerciseId);"
        db.execSQL(updateQuery)
    }

    override fun deleteSet(setId: Long) {
        val deleteQuery = "DELETE FROM set_ " +
                "WHERE _id=$setId;"
        db.execSQL(deleteQuery)
    }

    override fun getLastAddedSet(workoutId: Long): WSetSt? {
        // Picks the rows whose finishDateTime equals the latest one among sets of workouts with
        // training_id equal to the argument. getWSetByQuery then keeps only the first of those
        // rows.
        val selectQuery = "SELECT * FROM " +
                "set_ WHERE finishDateTime " +
                        "IN (SELECT MAX(finishDateTime) " +
                        "FROM set_ " +
                        "WHERE workout_id IN " +
                        "(SELECT _id FROM workout " +
                        "WHERE training_id = $workoutId));"
        return getWSetByQuery(selectQuery)
    }

    override fun getSets(wExerciseId: Long): List<WSetSt> {
        // frequency is a constant 0 column that createWSet never reads. Sets come back in
        // ascending finishDateTime order, so the earliest is first.
        val sql = "SELECT *, 0 as frequency FROM " +
                "set_ WHERE workout_id = $wExerciseId " +
                "ORDER BY finishDateTime;"

        return getWSetsByQuery(sql)
    }

    override fun getLastSet(wExerciseId: Long): WSetSt? {
        val sql = "SELECT * " +
                "FROM set_ WHERE workout_id = $wExerciseId " +
                "ORDER BY finishDateTime DESC LIMIT 1;"
        return getWSetByQuery(sql)
    }

    override fun addWSet(wSet: WSetSt): Long {
        val values = ContentValues().apply {
            put("workout_id", wSet.workoutId)
            put("weight", wSet.weight)
            put("reps", wSet.reps)
            put("time", wSet.time)
            put("distance", wSet.distance)
            put("hard_sense", wSet.hardSense)
            put("finishDateTime", wSet.finishDateTime)
            put("comment", wSet.comment)
            put("koef1", wSet.koef1)
            put("koef2", wSet.koef2)
            put("bindTime", wSet.bindTime)
        }
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return db.insert("set_", null, values)
    }

    override fun getWSet(setId: Long): WSetSt? {
        val sql = "SELECT * FROM set_ WHERE _id = $setId;"
        return getWSetByQuery(sql)
    }

    override fun saveWSet(wSet: WSetSt) {
        val values = ContentValues().apply {
            put("workout_id", wSet.workoutId)
            put("weight", wSet.weight)
            put("reps", wSet.reps)
            put("time", wSet.time)
            put("distance", wSet.distance)
            put("hard_sense", wSet.hardSense)
            put("finishDateTime", wSet.finishDateTime)
            put("comment", wSet.comment)
            put("koef1", wSet.koef1)
            put("koef2", wSet.koef2)
            put("bindTime", wSet.bindTime)
        }

        // Matches on wSet.id. If no row has that id, the update does nothing and reports nothing.
        db.update("set_", values, "_id=${wSet.id}", null)
    }

    override fun getLastSetDateTime(workoutId: Long, workoutStartDateTime: Long): Long? {
        val sql = "SELECT finishDateTime FROM set_ " +
                "WHERE workout_id IN " +
                "(SELECT _id FROM workout " +
                "WHERE training_id = $workoutId) " +
                "ORDER BY finishDateTime DESC LIMIT 1;"

        val c = db.rawQuery(sql, null)
        // Returns the time in milliseconds from the workout start to the latest set. For example,
        // a finish of 1,000,500 and a start of 1,000,000 gives 500. With no sets it returns null.
        val setDateTime = if (c.moveToFirst()) {
            val msFromBeginning = c.getLong(
                c.getColumnIndexOrThrow("finishDateTime")
            ) - workoutStartDateTime
            msFromBeginning
        } else null
        c.close()

        return setDateTime
    }

    private fun getCommentsByQuery(query: String): List<CommentSt> {
        val result = mutableListOf<CommentSt>()

        val c = db.rawQuery(query, null)
        // On an empty result, moveToFirst leaves isAfterLast true, so the loop is skipped and an
        // empty list is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            val comment = c.getStringByName("comment")
            val frequency = c.getIntByName("amount")
            val thExerciseId = c.getLongOrNull("th_exercise_id")

            result += CommentSt(comment, frequency, thExerciseId)
            c.moveToNext()
        }
        c.close()

        return result
    }

    private fun getWSetsByQuery(sql: String): List<WSetSt> {
        val result = mutableListOf<WSetSt>()

        val c = db.rawQuery(sql, null)
        // The same empty-cursor rule applies here: no rows means an empty list.
        c.moveToFirst()
        while (!c.isAfterLast) {
            result += c.createWSet()
            c.moveToNext()
        }
        c.close()

        return result
    }

    private fun getWSetByQuery(sql: String): WSetSt? =
        db.rawQuery(sql, null).use { cursor ->
            if (cursor.moveToFirst()) cursor.createWSet()
            else null
        }

    /**
     * The WSetSt constructor arguments are positional, so their order must match its declaration.
     * Nullable columns map to null, while a NULL workout_id or finishDateTime becomes 0L.
     */
    private fun Cursor.createWSet(): WSetSt {
        return WSetSt(
            getLongByName("_id"),
            getLongOrNull("workout_id") ?: 0L,
            getFloatOrNull("weight"),
            getFloatOrNull("reps"),
            getFloatOrNull("time"),
            getFloatOrNull("distance"),
            getIntOrNull("hard_sense"),
            getLongOrNull("finishDateTime") ?: 0L,
            getStringOrNull("comment"),
            getFloatOrNull("koef1"),
            getFloatOrNull("koef2"),
            getLongOrNull("bindTime")
        )
    }
}
