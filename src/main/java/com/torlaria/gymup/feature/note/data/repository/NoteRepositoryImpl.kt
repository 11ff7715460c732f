/*
 * Converts between storage-level NoteSt records and domain Note objects around a NoteStorage. List
 * queries are scoped by the user that CurrentUserManager reports at call time, while lookup by id
 * is not. Every add, save or delete first writes to storage and then emits the affected note id on
 * a shared flow. Observers get that flow from listenNoteChange.
 */
package com.torlaria.gymup.feature.note.data.repository

import com.torlaria.gymup.feature.note.data.storage.NoteStorage
import com.torlaria.gymup.feature.note.data.storage.model.NoteSt
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.note.domain.repository.NoteRepository
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class NoteRepositoryImpl(
    private val dbNoteStorage: NoteStorage,
    private val currentUserManager: CurrentUserManager
) : NoteRepository {

    /**
     * Hot stream of changed note ids with no replay, so ids emitted while nobody collects are
     * lost. Ten extra slots with DROP_OLDEST mean tryEmit never suspends or fails. A slow
     * collector therefore loses the oldest pending ids instead of blocking writers.
     */
    private val noteChangeFlow = MutableSharedFlow<Long>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun getNote(noteId: Long): Note? {
        val note = dbNoteStorage.getNote(noteId)
        return if (note != null) {
            mapToDomain(note)
        } else {
            null
        }
    }

    override fun addNote(note: Note) {
        val noteSt = mapToStorage(note)
        dbNoteStorage.addNote(noteSt)
        // Emits noteSt.id rather than note.id because the storage may write a generated id back
        // onto this NoteSt, as DbNoteStorage does. The caller's Note is a separate object and
        // keeps its old id.
        noteChangeFlow.tryEmit(noteSt.id)
    }

    override fun saveNote(note: Note) {
        dbNoteStorage.saveNote(mapToStorage(note))
        noteChangeFlow.tryEmit(note.id)
    }

    override fun deleteNote(noteId: Long) {
        dbNoteStorage.deleteNote(noteId)
        noteChangeFlow.tryEmit(noteId)
    }

    override fun getNotes(): List<Note> {
        return dbNoteStorage.getNotes(currentUserManager.currentUser)
            .map { mapToDomain(it) }
    }

    override fun getLastNotes(limit: Int): List<Note> {
        return dbNoteStorage.getLastNotes(limit, currentUserManager.currentUser)
            .map { mapToDomain(it) }
    }

    override fun getNotesInPeriod(after: Long, before: Long): List<Note> {
        return dbNoteStorage.getNotesInPeriod(after, before, currentUserManager.currentUser)
            .map { mapToDomain(it) }
    }

    override fun listenNoteChange(): SharedFlow<Long> {
        return noteChangeFlow.asSharedFlow()
    }

    /**
     * Copies fields one to one; mapToDomain must be changed in step whenever a field is added to
     * either model.
     */
    private fun mapToStorage(note: Note): NoteSt {
        return NoteSt(
            id = note.id,
            userId = note.userId,
            title = note.title,
            text = note.text,
            orderNum = note.orderNum,
            addingTime = note.addingTime,
            color = note.color
        )
    }

    private fun mapToDomain(noteSt: NoteSt): Note {
        return Note(
            id = noteSt.id,
            userId = noteSt.userId,
            title = noteSt.title,
            text = noteSt.text,
            orderNum = noteSt.orderNum,
            addingTime = noteSt.addingTime,
            color = noteSt.color
        )
    }
}
