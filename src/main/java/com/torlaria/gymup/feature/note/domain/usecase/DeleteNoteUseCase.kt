/*
 * Passes the note id straight to the repository's deleteNote, with no checks added here.
 */
package com.torlaria.gymup.feature.note.domain.usecase

import com.torlaria.gymup.feature.note.domain.repository.NoteRepository

class DeleteNoteUseCase(
    private val repository: NoteRepository
) {
    fun execute(noteId: Long) {
        repository.deleteNote(noteId)
    }
}
