/*
 * Forwards the given note unchanged to the repository's addNote, giving callers one entry point
 * for adding.
 */
package com.torlaria.gymup.feature.note.domain.usecase

import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.note.domain.repository.NoteRepository

class AddNoteUseCase(
    private val repository: NoteRepository
) {
    fun execute(note: Note) {
        repository.addNote(note)
    }
}
