/*
 * Passes a note straight to NoteRepository.addNote with no checks and forwards its Unit result.
 */
package com.torlaria.gymup.domain.usecase.notes

import com.torlaria.gymup.domain.model.Note
import com.torlaria.gymup.domain.repository.NoteRepository

class AddNoteUseCase(
    private val repository: NoteRepository,
) {

    fun execute(note: Note) {
        return repository.addNote(note)
    }
}
