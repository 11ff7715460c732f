/*
 * Hands a note to the repository's saveNote, a path kept separate from adding, which goes through
 * addNote.
 */
package com.torlaria.gymup.feature.note.domain.usecase

import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.feature.note.domain.repository.NoteRepository

class SaveNoteUseCase(
    private val repository: NoteRepository
) {
    fun execute(note: Note) {
        repository.saveNote(note)
    }
}
