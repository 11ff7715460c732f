/*
 * Persistence contract for notes: lookup by id, add, save and delete by id, plus list queries
 * whose user argument defaults to null when omitted.
 */
package com.torlaria.gymup.feature.note.data.storage

import com.torlaria.gymup.feature.note.data.storage.model.NoteSt
import com.torlaria.gymup.feature.user.domain.CurrentUser

interface NoteStorage {
    fun getNote(noteId: Long): NoteSt?
    fun addNote(noteSt: NoteSt)
    fun saveNote(noteSt: NoteSt)
    fun deleteNote(noteId: Long)
    fun getNotes(user: CurrentUser? = null): List<NoteSt>
    fun getLastNotes(limit: Int, user: CurrentUser? = null): List<NoteSt>
    fun getNotesInPeriod(after: Long, before: Long, user: CurrentUser? = null): List<NoteSt>
}
