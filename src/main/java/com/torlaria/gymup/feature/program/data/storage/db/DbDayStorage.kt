/*
 * Implements DayStorage over the SQLite "day" table. Reads walk a cursor and build each DaySt with
 * createDay, which fills in defaults for NULL columns. Writes build ContentValues from DaySt
 * fields. Free-text notes live in userComment, which getDaysComments groups and counts and
 * replaceDayComments renames in bulk. Within a program, days are ordered by order_num.
 */
package com.torlaria.gymup.feature.program.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getIntByName
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringByName
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.program.data.storage.DayStorage
import com.torlaria.gymup.feature.program.data.storage.entity.DaySt

class DbDayStorage(
    private val dbManager: DbManager
): DayStorage {

    /**
     * Fetches dbManager.db again on every access rather than holding one instance.
     */
    private val db: SQLiteDatabase
        get() = dbManager.db

    override fun getDaysComments(): List<CommentSt> {
        val daysComments = arrayListOf<CommentSt>()
        // NULL and empty comments are excluded. For example, three days noted "Legs" and one noted
        // "Arms" give two rows with amounts 3 and 1.
        val c = db.rawQuery(
            "SELECT userComment, COUNT(*) AS amount FROM day " +
                    "WHERE userComment IS NOT NULL AND userComment <> '' GROUP BY userComment;", null
        )
        // looping through all rows and adding to list
        c.moveToFirst()
        // On an empty result isAfterLast is already true after moveToFirst, so the loop body never
        // runs.
        while (!c.isAfterLast) {
            daysComments.add(
                CommentSt(
                    text = c.getStringByName("userComment"),
                    amount = c.getIntByName("amount"),
                    thExerciseId = null
                )
            )
            c.moveToNext()
        }
        c.close()
        return daysComments
    }

    override fun replaceDayComments(commentFrom: String, commentTo: String): Int {
        val cv = ContentValues().apply {
            put("userComment", commentTo)
        }
        // Matches the old text exactly and returns the number of updated rows, 0 if none matched.
        return db.update("day", cv, "userComment=?", arrayOf(commentFrom))
    }

    /**
     * The programId argument is stored, not day.programId, and day.id is not written, so SQLite
     * assigns the row id; insert returns -1 on error.
     */
    override fun addDayToProgram(day: DaySt, programId: Long): Long {
        val cv = ContentValues().apply {
            put("program_id", programId)
            put("name", day.name)
            put("comment", day.comment)
            put("userComment", day.userComment)
            put("order_num", day.orderNum)
            put("color", day.color)
        }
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
        // Every column is overwritten, including program_id, so a changed programId moves the day;
        // a missing id updates nothing without error.
        db.update("day", cv, "_id=" + day.id, null)
    }

    override fun getDays(programId: Long): List<DaySt> {
        val days = arrayListOf<DaySt>()
        // Days sharing an order_num come back in no defined order relative to each other.
        val query = "SELECT * FROM day WHERE program_id=" + programId + " ORDER BY order_num;"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            days.add(createDay(c))
            c.moveToNext()
        }
        c.close()
        return days
    }

    override fun deleteDay(dayId: Long) {
        // for foreign-keys correct work
        db.execSQL("PRAGMA foreign_keys=1;")

        db.execSQL("DELETE FROM day WHERE _id=$dayId")
    }

    override fun getNextDay(daySt: DaySt): DaySt? {
        val nextDay: DaySt?
        val query = "SELECT * FROM day WHERE program_id=" + daySt.programId + " AND order_num >" +
                daySt.orderNum + " ORDER BY order_num ASC;"
        val c = db.rawQuery(query, null)
        nextDay = if (c.moveToFirst()) {
            createDay(c)
        } else null
        c.close()
        return nextDay
    }

    override fun getDay(dayId: Long): DaySt? {
        return db.rawQuery("SELECT * FROM day WHERE _id = $dayId;", null)
            .use { c ->
                if (c.moveToFirst()) createDay(c) else null
            }
    }

    /**
     * Creates daySt from cursor. If needed columns are NULL, returns DEFAULT values:
     * <br/> - order_num: 0;
     * <br/> - program_id: 0; name: "Unknown"; comment: NULL; userComment: NULL;
     * <br/> - color: NULL.
     */
    private fun createDay(c: Cursor): DaySt {
        // _id is read without a fallback; the other columns use the defaults listed above.
        return DaySt(
            id = c.getLongByName("_id"),
            programId = c.getLongOrNull("program_id") ?: 0,
            name = c.getStringOrNull("name") ?: "Unknown",
            comment = c.getStringOrNull("comment"),
            userComment = c.getStringOrNull("userComment"),
            orderNum = c.getLongOrNull("order_num") ?: 0,
            color = c.getIntOrNull("color")
        )
    }
}
