/*
 * Stores training programs in the SQLite program table and maps each row to a ProgramSt through
 * createProgram. Programs fall into two groups by the isAddedByUser flag. Those added by a user
 * are listed newest first and narrowed to a user through the SQL fragment from getSqlCondition.
 * The rest are what getProgramsByFilter returns when no filter is given. Inserts and updates write
 * the same sixteen columns, so a column added to one must be added to the other and to
 * createProgram.
 */
package com.torlaria.gymup.feature.program.data.storage.db

import android.content.ContentValues
import android.database.Cursor

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getBooleanOrFalse
import com.torlaria.gymup.appcore.utils.getIntByName
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringByName
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.program.data.storage.ProgramStorage
import com.torlaria.gymup.feature.program.data.storage.entity.ProgramSt
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgramsFilter
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.getSqlCondition

class DbProgramStorage(
    private val dbManager: DbManager
) : ProgramStorage {

    /**
     * Read on each use, so calls follow whatever database dbManager currently holds.
     */
    private val db get() = dbManager.db

    override fun getProgramById(id: Long): ProgramSt? {
        // Returns null when no row has this _id; use closes the cursor on both paths.
        db.rawQuery("SELECT * FROM program WHERE _id = $id;", null).use {
            return if (it.moveToFirst()) {
                createProgram(it)
            } else null
        }
    }

    /**
     * _id is left for SQLite to assign; the result is the new row id, or -1 when the insert fails.
     */
    override fun addProgram(program: ProgramSt): Long {
        val values = ContentValues()

        values.put("manual_id", program.manualId)
        values.put("user_id", program.userId)
        values.put("src_program_manual_id", program.srcProgramManualId)
        values.put("name", program.name)
        values.put("comment", program.comment)
        values.put("userComment", program.userComment)
        values.put("info", program.info)
        values.put("isAddedByUser", program.isAddedByUser)
        values.put("isPaid", program.isPaid)
        values.put("place", program.place)
        values.put("gender", program.gender)
        values.put("frequency", program.frequency)
        values.put("level", program.level)
        values.put("purpose", program.purpose)
        values.put("color", program.color)
        values.put("addingTime", program.addingTime)

        return db.insert("program", null, values)
    }

    override fun deleteProgram(programId: Long) {
        db.execSQL("PRAGMA foreign_keys=1;")
        db.execSQL("DELETE FROM program WHERE _id=$programId")
    }

    override fun getProgramsByFilter(filter: ThProgramsFilter?): List<ProgramSt> {
        // With no filter, only programs not added by a user are returned, and a NULL flag counts
        // like 0; otherwise the filter's own SQL condition is used, and the !! throws if it yields
        // null. Rows come back in no set order.
        val cursor = db.query(
            "program", null,
            if (filter == null) "isAddedByUser=0 OR isAddedByUser IS NULL" else filter.getCondition()!!,
            null, null, null, null
        )
        val programs = mutableListOf<ProgramSt>()
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            programs.add(createProgram(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return programs
    }

    override fun getUserPrograms(user: CurrentUser?): List<ProgramSt> {
        val programs = mutableListOf<ProgramSt>()

        // getSqlCondition is called on a possibly null user and supplies the extra WHERE clause;
        // the newest addingTime comes first and _id breaks ties.
        val query = "SELECT * FROM program WHERE isAddedByUser = 1 AND " +
                "${user.getSqlCondition()} ORDER BY addingTime DESC, _id DESC;"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            programs.add(createProgram(c))
            c.moveToNext()
        }
        c.close()
        return programs
    }

    override fun getIdByManualId(manualId: Long): Long? {
        // If several rows share manual_id, only the first row SQLite returns is used.
        db.rawQuery("SELECT _id FROM program WHERE manual_id=$manualId;", null).use {
            return if (it.moveToFirst()) {
                it.getLongByName("_id")
            } else null
        }
    }

    override fun getProgramsComments(): List<CommentSt> {
        val programsComments = mutableListOf<CommentSt>()
        // Empty and NULL comments are skipped, and each distinct text appears once with the number
        // of programs using it, so three programs with 'easy' and one with 'hard' give ('easy', 3)
        // and ('hard', 1).
        val query = "SELECT userComment, COUNT(*) AS amount FROM program " +
                "WHERE userComment IS NOT NULL AND userComment <> '' GROUP BY userComment;"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            // These counts come from programs, not exercises, so thExerciseId is null.
            programsComments.add(
                CommentSt(
                    text = c.getStringByName("userComment"),
                    amount = c.getIntByName("amount"),
                    thExerciseId = null
                )
            )
            c.moveToNext()
        }
        c.close()
        return programsComments
    }

    override fun getProgramsInPeriod(after: Long, before: Long, user: CurrentUser?): List<ProgramSt> {
        val programs = mutableListOf<ProgramSt>()

        // Both bounds are exclusive, so with after=100 and before=200, addingTime 150 is included
        // but 100 and 200 are not; rows with a NULL addingTime never match.
        val query = "SELECT * FROM program WHERE isAddedByUser = 1 " +
                "AND addingTime > $after AND addingTime < $before AND ${user.getSqlCondition()} " +
                "ORDER BY addingTime DESC, _id DESC;"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            programs.add(createProgram(c))
            c.moveToNext()
        }
        c.close()
        return programs
    }

    override fun getLastUserPrograms(limit: Int, user: CurrentUser?): List<ProgramSt> {
        val programs = mutableListOf<ProgramSt>()

        // Uses the same order as getUserPrograms, so LIMIT keeps the newest limit programs; a
        // limit of 0 gives an empty list.
        val query = "SELECT * FROM program WHERE isAddedByUser = 1 AND ${user.getSqlCondition()}" +
                " ORDER BY addingTime DESC, _id DESC LIMIT $limit;"
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            programs.add(createProgram(c))
            c.moveToNext()
        }
        c.close()
        return programs
    }

    override fun replaceProgramComments(commentFrom: String, commentTo: String): Int {
        val values = ContentValues()
        values.put("userComment", commentTo)

        // The old text is passed as a bound argument and matched exactly across all programs, with
        // no user condition; the result is the number of rows changed.
        return db.update("program", values, "userComment=?", arrayOf(commentFrom))
    }

    override fun saveProgram(program: ProgramSt) {
        val values = ContentValues()

        values.put("manual_id", program.manualId)
        values.put("user_id", program.userId)
        values.put("src_program_manual_id", program.srcProgramManualId)
        values.put("name", program.name)
        values.put("comment", program.comment)
        values.put("userComment", program.userComment)
        values.put("info", program.info)
        values.put("isAddedByUser", program.isAddedByUser)
        values.put("isPaid", program.isPaid)
        values.put("place", program.place)
        values.put("gender", program.gender)
        values.put("frequency", program.frequency)
        values.put("level", program.level)
        values.put("purpose", program.purpose)
        values.put("color", program.color)
        values.put("addingTime", program.addingTime)

        // Rewrites all sixteen columns of the row with this program's _id; nothing happens if no
        // such row exists.
        db.update("program", values, "_id=${program.id}", null)
    }

    // ----------- private methods --------------------------------------------------------------- 

    private fun createProgram(c: Cursor): ProgramSt {
        // Columns are read by name; a missing name becomes "Unknown", missing flags become false,
        // and every other nullable field stays null.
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
