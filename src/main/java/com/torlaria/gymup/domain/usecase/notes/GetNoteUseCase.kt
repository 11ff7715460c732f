/*
 * Looks up one note by id through the repository and returns its nullable result unchanged.
 */
package com.torlaria.gymup.domain.usecase.notes

import com.torlaria.gymup.domain.model.Note
import com.torlaria.gymup.domain.repository.NoteRepository

class GetNoteUseCase(
    private val repository: NoteRepository,
) {
    fun execute(noteId: Long): Note? {
        return repository.getNote(noteId)
    }
}
