/*
 * Reads and writes rows of the SQLite "program" table through the database held by DbManager,
 * implementing ProgramStorage. Every query that returns programs turns each cursor row into a
 * ProgramSt through createProgram. addProgram and saveProgram write the same set of columns from a
 * ProgramSt. The user-scoped queries add the SQL condition produced by getSqlCondition on the
 * CurrentUser, which may be null. They return the newest programs first.
 */
package com.torlaria.gymup.program.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.torlaria.gymup.common.data.storage.entity.CommentSt
import com.torlaria.gymup.common.utils.getBooleanOrFalse
import com.torlaria.gymup.common.utils.getIntByName
import com.torlaria.gymup.common.utils.getIntOrNull
import com.torlaria.gymup.common.utils.getLongByName
import com.torlaria.gymup.common.utils.getLongOrNull
import com.torlaria.gymup.common.utils.getStringByName
import com.torlaria.gymup.common.utils.getStringOrNull
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.program.data.storage.ProgramStorage
import com.torlaria.gymup.program.data.storage.entity.ProgramSt
import com.torlaria.gymup.program.domain.entity.ThProgramsFilter
import com.torlaria.gymup.user.domain.CurrentUser
import com.torlaria.gymup.user.domain.getSqlCondition

class DbProgramStorage(
    private val dbManager: DbManager
) : ProgramStorage {
    /**
     * The database is read from dbManager on every access and is not cached, so each call uses
     * whatever database dbManager holds at that moment.
     */
    private val db: SQLiteDatabase
        get() = dbManager.db

    /**
     * Only the first matching row is mapped; when no row has this _id the method returns null.
     */
    override fun getProgramById(id: Long): ProgramSt? {
        val q = "SELECT * FROM program WHERE _id = $id;"
        var program: ProgramSt? = null

        db.rawQuery(q, null).use { c ->
            if (c.moveToFirst()) {
                program = createProgram(c)
            }
        }
        return program
    }

    /**
     * The id field is not written, so the new _id comes from the database; the returned value is
     * the row id that SQLiteDatabase.insert reports, which is -1 if the insert fails.
     */
    override fun addProgram(program: ProgramSt): Long {
        val cv = ContentValues()
        cv.put("manual_id", program.manualId)
        cv.put("user_id", program.userId)
        cv.put("src_program_manual_id", program.srcProgramManualId)
        cv.put("name", program.name)
        cv.put("comment", program.comment)
        cv.put("userComment", program.userComment)
        cv.put("info", program.info)
        cv.put("isAddedByUser", program.isAddedByUser)
        cv.put("isPaid", program.isPaid)
        cv.put("place", program.place)
        cv.put("gender", program.gender)
        cv.put("frequency", program.frequency)
        cv.put("level", program.level)
        cv.put("purpose", program.purpose)
        cv.put("color", program.color)
        cv.put("addingTime", program.addingTime)
        return db.insert("program", null, cv)
    }

    override fun deleteProgram(programId: Long) {
        // SQLite leaves foreign-key enforcement off per connection by default, so it is switched
        // on before the delete for any constraints that related tables declare.
        db.execSQL("PRAGMA foreign_keys=1;")
        db.execSQL("DELETE FROM program WHERE _id=$programId")
    }

    /**
     * A null filter selects catalog programs, where isAddedByUser is 0 or NULL; otherwise the
     * filter's condition string is used as the WHERE clause as it stands. No ordering is
     * requested.
     */
    override fun getProgramsByFilter(filter: ThProgramsFilter?): List<ProgramSt> {
        val mSelection =
            if (filter == null) "isAddedByUser=0 OR isAddedByUser IS NULL" else filter.condition!!
        val c = db.query("program", null, mSelection, null, null, null, null)

        val list = mutableListOf<ProgramSt>()
        // On an empty result, moveToFirst leaves isAfterLast true, so the loop does not run and an
        // empty list is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            list.add(createProgram(c))
            c.moveToNext()
        }
        c.close()
        return list
    }

    /**
     * Sorted newest first, and rows with equal addingTime go in descending _id order; in SQLite,
     * rows whose addingTime is NULL come last in this order.
     */
    override fun getUserPrograms(user: CurrentUser?): List<ProgramSt> {
        val list = mutableListOf<ProgramSt>()
        val q = "SELECT * FROM program WHERE isAddedByUser = 1 AND ${user.getSqlCondition()}" +
                " ORDER BY addingTime DESC, _id DESC;"
        val c: Cursor = db.rawQuery(q, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            list.add(createProgram(c))
            c.moveToNext()
        }
        c.close()
        return list
    }

    /**
     * If several rows share the manual_id, the _id of the first row returned is used; null means
     * that no row matched.
     */
    override fun getIdByManualId(manualId: Long): Long? {
        val q = "SELECT _id FROM program WHERE manual_id=$manualId;"
        var id: Long? = null
        db.rawQuery(q, null).use { c ->
            if (c.moveToFirst()) {
                id = c.getLongByName("_id")
            }
        }
        return id
    }

    /**
     * Each distinct non-empty user comment becomes one CommentSt that carries the number of
     * programs using it. For example, three programs with the comment "A" give ("A", 3, null).
     */
    override fun getProgramsComments(): List<CommentSt> {
        val list: MutableList<CommentSt> = ArrayList()
        val c: Cursor = db.rawQuery(
            "SELECT userComment, COUNT(*) AS amount FROM program" +
                " WHERE userComment IS NOT NULL AND userComment <> ''" +
                " GROUP BY userComment;", null
        )
        c.moveToFirst()
        while (!c.isAfterLast) {
            list.add(
                CommentSt(
                    c.getStringByName("userComment"),
                    c.getIntByName("amount"),
                    null
                )
            )
            c.moveToNext()
        }
        c.close()
        return list
    }

    /**
     * Both bounds are exclusive: after=100 and before=200 match addingTime 101 to 199. Rows with a
     * NULL addingTime never match, because comparisons with NULL are not true.
     */
    override fun getProgramsInPeriod(after: Long, before: Long, user: CurrentUser?): List<ProgramSt> {
        val list = mutableListOf<ProgramSt>()
        val q: String = "SELECT * FROM program WHERE isAddedByUser = 1" +
                " AND addingTime > $after AND addingTime < $before" +
                " AND ${user.getSqlCondition()} ORDER BY addingTime DESC, _id DESC;"
        val c: Cursor = db.rawQuery(q, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            list.add(createProgram(c))
            c.moveToNext()
        }
        c.close()
        return list
    }

    /**
     * The ordering is the same as in getUserPrograms, but at most limit rows are returned; for
     * example, limit 5 gives the five most recent user programs.
     */
    override fun getLastUserPrograms(limit: Int, user: CurrentUser?): List<ProgramSt> {
        val list = mutableListOf<ProgramSt>()
        val q = "SELECT * FROM program WHERE isAddedByUser = 1 AND ${user.getSqlCondition()}" +
                " ORDER BY addingTime DESC, _id DESC LIMIT $limit;"
        val c: Cursor = db.rawQuery(q, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            list.add(createProgram(c))
            c.moveToNext()
        }
        c.close()
        return list
    }

    /**
     * Only exact matches of commentFrom are replaced; the result is the number of rows changed,
     * and 0 means that nothing matched.
     */
    override fun replaceProgramComments(commentFrom: String, commentTo: String): Int {
        val cv = ContentValues()
        cv.put("userComment", commentTo)
        return db.update(
            "program",
            cv,
            "userComment=?",
            arrayOf(commentFrom)
        )
    }

    /**
     * Writes the same columns as addProgram to the row whose _id equals program.id; if no such row
     * exists, nothing changes.
     */
    override fun saveProgram(program: ProgramSt) {
        val cv = ContentValues()
        cv.put("manual_id", program.manualId)
        cv.put("user_id", program.userId)
        cv.put("src_program_manual_id", program.srcProgramManualId)
        cv.put("name", program.name)
        cv.put("comment", program.comment)
        cv.put("userComment", program.userComment)
        cv.put("info", program.info)
        cv.put("isAddedByUser", program.isAddedByUser)
        cv.put("isPaid", program.isPaid)
        cv.put("place", program.place)
        cv.put("gender", program.gender)
        cv.put("frequency", program.frequency)
        cv.put("level", program.level)
        cv.put("purpose", program.purpose)
        cv.put("color", program.color)
        cv.put("addingTime", program.addingTime)
        db.update("program", cv, "_id=" + program.id, null)
    }

    /**
     * Reads the row the cursor is positioned on and does not move the cursor. A null name becomes
     * "Unknown".
     */
    private fun createProgram(c: Cursor): ProgramSt {
        return ProgramSt(
            id = c.getLongByName("_id"),
            userId = c.getLongOrNull("user_id"),
            manualId = c.getLongOrNull("manual_id"),
            srcProgramManualId = c.getLongOrNull("src_program_manual_id"),
            name = c.getStringOrNull("name") ?: "Unknown",
            comment = c.getStringOrNull("comment"),
            userComment = c.getStringOrNull("userComment"),
            info = c.getStringOrNull("info"),
            isAddedByUser = c.getBooleanOrFalse("isAddedByUser"),
            isPaid = c.getBooleanOrFalse("isPaid"),
            place = c.getStringOrNull("place"),
            gender = c.getStringOrNull("gender"),
            frequency = c.getStringOrNull("frequency"),
            level = c.getStringOrNull("level"),
            purpose = c.getStringOrNull("purpose"),
            color = c.getIntOrNull("color"),
            addingTime = c.getLongOrNull("addingTime")
        )
    }
}
