/*
 * Keeps notes in the SQLite note table of the database held by DbManager, building SQL strings for
 * reads and ContentValues for writes. Each row becomes a NoteSt through createNote. List queries
 * pass their cursor to the private getNotes, which reads every row and closes the cursor. All
 * lists are ordered by orderNum descending, so the highest orderNum comes first.
 */
package com.torlaria.gymup.feature.note.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.note.data.storage.NoteStorage
import com.torlaria.gymup.feature.note.data.storage.model.NoteSt
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.getSqlCondition
import kotlin.io.use

class DbNoteStorage(private val dbManager: DbManager) : NoteStorage {

    /**
     * Fetched from dbManager on every access instead of being cached, so this class always uses
     * the database instance DbManager currently holds.
     */
    private val db: SQLiteDatabase
        get() = dbManager.db

    override fun getNote(noteId: Long): NoteSt? {
        val query = "SELECT * FROM note WHERE _id = $noteId;"
        // use closes the cursor even when the return inside the lambda exits early; only the first
        // matching row is read.
        db.rawQuery(query, null).use { cursor ->
            if (cursor.moveToFirst()) {
                return createNote(cursor)
            }
        }
        return null
    }

    override fun addNote(noteSt: NoteSt) {
        val values = ContentValues()
        values.put("user_id", noteSt.userId)
        values.put("title", noteSt.title)
        values.put("text", noteSt.text)
        values.put("color", noteSt.color)
        values.put("addingTime", noteSt.addingTime)
        // a new note is initially ordered by its adding time
        values.put("orderNum", noteSt.addingTime)
        // insert returns the new row id, or -1 on failure, which is stored into the caller's
        // NoteSt so the repository can report it.
        noteSt.id = db.insert("note", null, values)
    }

    override fun saveNote(noteSt: NoteSt) {
        val values = ContentValues()
        values.put("user_id", noteSt.userId)
        values.put("title", noteSt.title)
        values.put("text", noteSt.text)
        values.put("addingTime", noteSt.addingTime)
        // Unlike addNote, the caller's orderNum is written as given, so a changed order is
        // persisted here.
        values.put("orderNum", noteSt.orderNum)
        values.put("color", noteSt.color)
        db.update("note", values, "_id=${noteSt.id}", null)
    }

    override fun deleteNote(noteId: Long) {
        db.execSQL("DELETE FROM note WHERE _id=$noteId")
    }

    override fun getNotes(user: CurrentUser?): List<NoteSt> {
        val query = "SELECT * FROM note WHERE ${user.getSqlCondition()} ORDER BY orderNum DESC;"
        val cursor = db.rawQuery(query, null)
        return getNotes(cursor)
    }

    override fun getLastNotes(limit: Int, user: CurrentUser?): List<NoteSt> {
        val query =
            "SELECT * FROM note WHERE ${user.getSqlCondition()} ORDER BY orderNum DESC LIMIT $limit;"
        val cursor = db.rawQuery(query, null)
        return getNotes(cursor)
    }

    override fun getNotesInPeriod(after: Long, before: Long, user: CurrentUser?): List<NoteSt> {
        // Both bounds are strict: with after=100 and before=200, notes added at 100 or 200 are
        // excluded, and rows with a NULL addingTime never match.
        val query = "SELECT * FROM note " +
                "WHERE addingTime > $after " +
                "AND addingTime < $before " +
                "AND ${user.getSqlCondition()} " +
                "ORDER BY orderNum DESC;"
        val cursor = db.rawQuery(query, null)
        return getNotes(cursor)
    }

    /**
     * Arguments are positional, so their order must follow the NoteSt constructor; a NULL user_id
     * or orderNum becomes 0, while title, text, addingTime and color stay null.
     */
    private fun createNote(c: Cursor): NoteSt {
        return NoteSt(
            c.getLongByName("_id"),
            c.getLongOrNull("user_id") ?: 0,
            c.getStringOrNull("title"),
            c.getStringOrNull("text"),
            c.getLongOrNull("orderNum") ?: 0,
            c.getLongOrNull("addingTime"),
            c.getIntOrNull("color")
        )
    }

    private fun getNotes(cursor: Cursor): List<NoteSt> {
        val result: MutableList<NoteSt> = ArrayList()
        cursor.use {
            // A fresh cursor sits before the first row, so moveToNext visits each row once and an
            // empty result gives an empty list.
            while (it.moveToNext()) {
                result.add(createNote(it))
            }
        }
        return result
    }
}
