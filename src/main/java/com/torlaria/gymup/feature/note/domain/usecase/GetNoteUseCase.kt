/*
 * Looks up one note by id, returning the repository's nullable result as it comes.
 */
package com.torlaria.gymup.feature.note.domain.usecase

import com.torlaria.gymup.feature.note.domain.repository.NoteRepository

class GetNoteUseCase(
    private val repository: NoteRepository
) {
    fun execute(noteId: Long) = repository.getNote(noteId)
}
