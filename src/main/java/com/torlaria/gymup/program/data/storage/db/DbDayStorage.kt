/*
 * Reads and writes training days in the SQLite "day" table for the DayStorage interface. Writers
 * build ContentValues from a DaySt, and readers walk a cursor, turning each row into a DaySt
 * through the private createDay mapper, so the columns written by addDayToProgram and saveDay must
 * stay in step with the ones read there. Days are grouped by program_id and ordered by order_num,
 * which getDays and getNextDay rely on.
 */
package com.torlaria.gymup.program.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns

import com.torlaria.gymup.common.data.storage.entity.CommentSt
import com.torlaria.gymup.common.utils.getIntByName
import com.torlaria.gymup.common.utils.getIntOrNull
import com.torlaria.gymup.common.utils.getLongByName
import com.torlaria.gymup.common.utils.getLongOrNull
import com.torlaria.gymup.common.utils.getStringByName
import com.torlaria.gymup.common.utils.getStringOrNull
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.program.data.storage.DayStorage
import com.torlaria.gymup.program.data.storage.entity.DaySt

class DbDayStorage(private val dbManager: DbManager) : DayStorage {

    /**
     * A getter, not a stored field, so each access asks dbManager for its current database.
     */
    private val db: SQLiteDatabase get() = dbManager.db

    /**
     * Returns one entry per distinct non-empty userComment with the number of days carrying it:
     * three days commented "easy" and one commented "hard" give ("easy", 3) and ("hard", 1).
     */
    override fun getDaysComments(): List<CommentSt> {
        val comments = arrayListOf<CommentSt>()
        //language=SQL
        val sql = "SELECT userComment, COUNT(*) AS amount " +
                "FROM day WHERE userComment IS NOT NULL AND " +
                "userComment <> '' " +
                "GROUP BY userComment;"
        val cursor = db.rawQuery(sql, null)
        cursor.moveToFirst()
        // On an empty result isAfterLast is already true after moveToFirst, so the loop adds
        // nothing and an empty list is returned.
        while (!cursor.isAfterLast) {
            with(cursor) {
                comments.add(
                    CommentSt(
                        getStringByName("userComment"),
                        getIntByName("amount"),
                        null
                    )
                )
            }
            cursor.moveToNext()
        }
        cursor.close()
        return comments
    }

    override fun replaceDayComments(commentFrom: String, commentTo: String): Int {
        val cv = ContentValues().apply {
            put("userComment", commentTo)
        }
        // Only rows whose userComment equals commentFrom exactly are changed, and the result is
        // the number of updated rows, 0 when none match.
        return db.update(
            "day", cv,
            "userComment=?",
            arrayOf(commentFrom)
        )
    }

    override fun addDayToProgram(day: DaySt): Long {
        val cv = ContentValues().apply {
            put("program_id", day.programId)
            put("name", day.name)
            put("comment", day.comment)
            put("userComment", day.userComment)
            put("order_num", day.orderNum)
            put("color", day.color)
        }
        // No id is supplied, so SQLite assigns one, and insert returns that new row id, or -1 if
        // the insert fails.
        return db.insert("day", null, cv)
    }

    override fun saveDay(day: DaySt) {
        val cv = ContentValues().apply {
            put("program_id", day.programId)
            put("name", day.name)
            put("comment", day.comment)
            put("userComment", day.userComment)
            put("order_num", day.orderNum)
            put("color", day.color)
        }
        // Overwrites every mapped column of the row whose id equals day.id, program_id and
        // order_num included; if no row has that id, nothing changes.
        db.update("day", cv, "${BaseColumns._ID}=${day.id}", null)
    }

    override fun getDays(programId: Long): List<DaySt> {
        val days = arrayListOf<DaySt>()

        //language=SQL
        val sql = "SELECT * " +
                "FROM day " +
                "WHERE program_id=$programId " +
                "ORDER BY order_num;"
        val cursor = db.rawQuery(sql, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            days.add(cursor.createDay())
            cursor.moveToNext()
        }
        cursor.close()
        return days
    }

    /** Deletes day with foreign key enforcement switched on. */
    override fun deleteDay(dayId: Long) {
        // SQLite applies the schema's foreign-key constraints and actions only while this setting
        // is on, so it must run before the delete; it stays on for later statements on this
        // connection.
        db.execSQL("PRAGMA foreign_keys=1;")
        db.execSQL("DELETE FROM day WHERE ${BaseColumns._ID}=$dayId")
    }

    /** Gets the day of the same program that follows the provided day by order number. */
    override fun getNextDay(daySt: DaySt): DaySt? {
        //language=SQL
        val sql = "SELECT * FROM day " +
                "WHERE program_id=${daySt.programId} " +
                "AND order_num >${daySt.orderNum} ORDER BY order_num ASC;"
        val cursor = db.rawQuery(sql, null)
        // The comparison is strict, so with order numbers 1, 2, 2, 3 the next day after one
        // numbered 2 is the one numbered 3; the last day gets null.
        val day = if (cursor.moveToFirst()) cursor.createDay() else null
        cursor.close()
        return day
    }

    override fun getDay(dayId: Long): DaySt? {
        //language=SQL
        val sql = "SELECT * FROM day WHERE ${BaseColumns._ID} = $dayId;"
        db.rawQuery(sql, null).use {
            if (it.moveToFirst()) return it.createDay() else return null
        }
    }


    // PRIVATE

    private fun Cursor.createDay(): DaySt {
        // Null columns fall back to defaults: programId and orderNum become 0 and name becomes
        // "Unknown".
        return DaySt(
            id = getLongByName(BaseColumns._ID),
            programId = getLongOrNull("program_id") ?: 0,
            name = getStringOrNull("name") ?: "Unknown",
            comment = getStringOrNull("comment"),
            userComment = getStringOrNull("userComment"),
            orderNum = getLongOrNull("order_num") ?: 0,
            color = getIntOrNull("color")
        )
    }
}
