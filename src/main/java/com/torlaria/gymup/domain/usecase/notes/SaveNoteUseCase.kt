/*
 * Forwards a note to NoteRepository.saveNote, which the repository contract keeps separate from
 * addNote.
 */
package com.torlaria.gymup.domain.usecase.notes

import com.torlaria.gymup.domain.model.Note
import com.torlaria.gymup.domain.repository.NoteRepository

class SaveNoteUseCase(
    private val repository: NoteRepository,
) {
    fun execute(note: Note) {
        repository.saveNote(note)
    }
}
