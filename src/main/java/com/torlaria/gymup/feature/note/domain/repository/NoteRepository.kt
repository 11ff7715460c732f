/*
 * Declares the note storage contract: reads by id, in full, by time window or limit, plus add,
 * save, delete and a SharedFlow of Long values.
 */
package com.torlaria.gymup.feature.note.domain.repository

import com.torlaria.gymup.feature.note.domain.model.Note
import kotlinx.coroutines.flow.SharedFlow

interface NoteRepository {

    fun getNote(noteId: Long): Note?
    fun getNotes(): List<Note>
    fun getNotesInPeriod(after: Long, before: Long): List<Note>
    fun getLastNotes(limit: Int): List<Note>
    fun addNote(note: Note)
    fun saveNote(note: Note)
    fun deleteNote(noteId: Long)
    fun listenNoteChange(): SharedFlow<Long>
}
