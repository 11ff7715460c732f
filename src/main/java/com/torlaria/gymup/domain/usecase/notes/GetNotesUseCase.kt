/*
 * Returns the repository's full note list unchanged, adding no filtering, sorting or caching of
 * its own.
 */
package com.torlaria.gymup.domain.usecase.notes

import com.torlaria.gymup.domain.model.Note
import com.torlaria.gymup.domain.repository.NoteRepository

class GetNotesUseCase(
    private val repository: NoteRepository,
) {
    fun execute(): List<Note> {
        return repository.getNotes()
    }
}
