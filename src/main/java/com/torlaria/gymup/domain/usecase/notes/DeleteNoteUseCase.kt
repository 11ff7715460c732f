/*
 * Forwards a note id to NoteRepository.deleteNote unchanged, with no validation or result.
 */
package com.torlaria.gymup.domain.usecase.notes

import com.torlaria.gymup.domain.repository.NoteRepository

class DeleteNoteUseCase(
    private val repository: NoteRepository,
) {
    fun execute(noteId: Long) {
        repository.deleteNote(noteId)
    }
}
