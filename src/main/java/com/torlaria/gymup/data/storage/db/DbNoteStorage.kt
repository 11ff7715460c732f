/*
 * Stores notes in the SQLite table note through the shared database from DbManager.getDb(), and
 * turns each cursor row into a NoteSt. Each write (add, save, delete) then calls
 * EventBus.registerNoteChanged(). The list reads sort by orderNum with the highest first, and they
 * all share one cursor-to-list helper.
 */
package com.torlaria.gymup.data.storage.db

import android.content.ContentValues
import android.database.Cursor

import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.data.EventBus
import com.torlaria.gymup.data.legacy.DbManager
import com.torlaria.gymup.data.storage.NoteStorage
import com.torlaria.gymup.data.storage.model.NoteSt

class DbNoteStorage(private val dbManager: DbManager) : NoteStorage {
    private fun createNote(c: Cursor): NoteSt {
        return NoteSt(id = MyLib.getLongSafe(c, "_id"), title = MyLib.getStringSafe(c, "title"),
            text = MyLib.getStringSafe(c, "text"), orderNum = MyLib.getLongSafe(c, "orderNum"),
            addingTime = MyLib.getLongSafe(c, "addingTime"),
            color = MyLib.getIntSafe(c, "color")
        )
    }

    /**
     * Closes the cursor once it has been read, even on failure; an empty result gives an empty
     * list.
     */
    private fun getNotes(cursor: Cursor): List<NoteSt> {
        cursor.use { c ->
            val res: MutableList<NoteSt> = ArrayList()
            while (c.moveToNext()) {
                res.add(createNote(c))
            }
            return res
        }
    }

    /**
     * Returns the first matching row, or null when no note has that id.
     */
    override fun getNote(noteId: Long): NoteSt? {
        val sql = "SELECT * FROM note WHERE _id = " + noteId + ";"
        DbManager.getDb().rawQuery(sql, null).use { cursor ->
            if (cursor.moveToFirst()) {
                return createNote(cursor)
            }
            return null
        }
    }

    override fun addNote(noteSt: NoteSt) {
        val cv = ContentValues()
        MyLib.putValueOrNull(cv, "title", noteSt.title)
        MyLib.putValueOrNull(cv, "text", noteSt.text)
        MyLib.putValueOrNull(cv, "color", noteSt.color)
        cv.put("addingTime", noteSt.addingTime)
        // orderNum starts equal to addingTime, so new notes sort by when they were added; saveNote
        // can change it later.
        cv.put("orderNum", noteSt.addingTime)

        // insert returns the new row id, or -1 on failure, and that value is written back into the
        // caller's object.
        noteSt.id = DbManager.getDb().insert("note", null, cv)
        EventBus.registerNoteChanged()
    }

    override fun saveNote(noteSt: NoteSt) {
        val cv = ContentValues()
        MyLib.putValueOrNull(cv, "title", noteSt.title)
        MyLib.putValueOrNull(cv, "text", noteSt.text)
        MyLib.putValueOrNull(cv, "addingTime", noteSt.addingTime)
        MyLib.putValueOrNull(cv, "orderNum", noteSt.orderNum)
        MyLib.putValueOrNull(cv, "color", noteSt.color)

        // Updates only the row whose _id equals noteSt.id; if no row matches, nothing changes but
        // the event still fires.
        DbManager.getDb().update("note", cv, "_id=" + noteSt.id, null)
        EventBus.registerNoteChanged()
    }

    override fun deleteNote(noteId: Long) {
        DbManager.getDb().execSQL("DELETE FROM note WHERE _id=$noteId")
        EventBus.registerNoteChanged()
    }

    override fun getNotes(): List<NoteSt> {
        val cursor: Cursor = DbManager.getDb().rawQuery("SELECT * FROM note ORDER BY orderNum DESC;", null)
        return getNotes(cursor)
    }

    override fun getLastNotes(limit: Int): List<NoteSt> {
        val sql = "SELECT * FROM note ORDER BY orderNum DESC LIMIT $limit;"
        val cursor: Cursor = DbManager.getDb().rawQuery(sql, null)
        return getNotes(cursor)
    }

    override fun getNotesInPeriod(after: Long, before: Long): List<NoteSt> {
        // Both bounds are exclusive: with after=100 and before=200, notes added at 100 or at 200
        // are left out.
        val sql = "SELECT * FROM note " +
                "WHERE addingTime > $after AND addingTime < $before " +
                "ORDER BY orderNum DESC;"
        val cursor: Cursor = DbManager.getDb().rawQuery(sql, null)
        return getNotes(cursor)
    }
}
