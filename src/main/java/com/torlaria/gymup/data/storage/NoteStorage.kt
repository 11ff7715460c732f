package com.torlaria.gymup.data.storage

import com.torlaria.gymup.data.storage.model.NoteSt

/**
 * getNote returns null when no row has the given id.
 */
interface NoteStorage {
    fun getNote(noteId: Long): NoteSt?
    fun addNote(noteSt: NoteSt)
    fun saveNote(noteSt: NoteSt)
    fun deleteNote(noteId: Long)
    fun getNotes(): List<NoteSt>
    /**
     * @return last NoteSt objects
     */
    fun getLastNotes(limit:Int): List<NoteSt>
    /**
     * get notes which added in time period
     * @return list of Note
     */
    fun getNotesInPeriod(after: Long, before: Long): List<NoteSt>
}
