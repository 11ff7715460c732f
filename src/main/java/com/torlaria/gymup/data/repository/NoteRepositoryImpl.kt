/*
 * Adapts note storage to the domain NoteRepository: each call forwards to the injected NoteStorage
 * and converts between NoteSt and Note field by field. The three writing methods then call
 * EventBus.registerNoteChanged, while the reads do not.
 */
package com.torlaria.gymup.data.repository

import com.torlaria.gymup.data.EventBus
import com.torlaria.gymup.data.storage.NoteStorage
import com.torlaria.gymup.data.storage.model.NoteSt
import com.torlaria.gymup.domain.model.Note
import com.torlaria.gymup.domain.repository.NoteRepository

/**
 * Реализация [NoteRepository]
 */
class NoteRepositoryImpl(
    private var dbNoteStorage: NoteStorage
) : NoteRepository {
    override fun getNote(noteId: Long): Note? {
        // If storage returns null for the id, the safe call skips mapping and null is returned.
        return dbNoteStorage.getNote(noteId)?.mapToDomain()
    }

    override fun addNote(note: Note) {
        dbNoteStorage.addNote(note.mapToNoteSt())
        // The notice is registered only after the storage call returns, so a write that throws
        // raises none; saveNote and deleteNote keep the same order.
        EventBus.registerNoteChanged()
    }

    override fun saveNote(note: Note) {
        dbNoteStorage.saveNote(note.mapToNoteSt())
        EventBus.registerNoteChanged()
    }

    override fun deleteNote(noteId: Long) {
        dbNoteStorage.deleteNote(noteId)
        EventBus.registerNoteChanged()
    }

    override fun getNotes(): List<Note> {
        // An empty storage list maps to an empty list.
        return dbNoteStorage.getNotes().map { it.mapToDomain() }
    }

    /**
     * Возвращает последние [limit] записей
     */
    override fun getLastNotes(limit: Int): List<Note> {
        return dbNoteStorage.getLastNotes(limit).map { it.mapToDomain() }
    }

    /**
     * Возвращает записи за период с [after] по [before]
     */
    override fun getNotesInPeriod(after: Long, before: Long): List<Note> {
        return dbNoteStorage.getNotesInPeriod(after, before).map { it.mapToDomain() }
    }

    /**
     * Both mappers copy the same six fields, so a note written and read back keeps these values.
     */
    private fun Note.mapToNoteSt() =
        NoteSt(
            id = this.id,
            title = this.title,
            text = this.text,
            orderNum = this.orderNum,
            addingTime = this.addingTime,
            color = this.color
        )

    private fun NoteSt.mapToDomain() =
        Note(
            id = this.id,
            title = this.title,
            text = this.text,
            orderNum = this.orderNum,
            addingTime = this.addingTime,
            color = this.color
        )
}
