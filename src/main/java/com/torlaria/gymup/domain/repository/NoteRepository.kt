package com.torlaria.gymup.domain.repository

import com.torlaria.gymup.domain.model.Note

/**
 * Storage contract for notes. Unlike PostRepository, nothing here suspends, so the caller decides
 * which thread each call runs on.
 */
interface NoteRepository {

    /**
     * Adds note
     * @param note note to add
     */
    fun addNote(note: Note)

    /**
     * Deletes note
     * @param noteId id of note to delete
     */
    fun deleteNote(noteId: Long)

    /**
     * Saves note
     * @param note note to save
     */
    fun saveNote(note: Note)

    /**
     * Gets list of all notes
     * @return list of notes
     */
    fun getNotes(): List<Note>

    /**
     * @param limit maximum limit of notes
     * @return list of last notes
     */
    fun getLastNotes(limit: Int): List<Note>

    /**
     * @param after start of the period
     * @param before end of the period
     * @return list of notes within time limits
     */
    fun getNotesInPeriod(after: Long, before: Long): List<Note>

    /**
     * @param noteId id of note to get
     * @return note by its id
     */
    fun getNote(noteId: Long): Note?
}
