/*
 * Returns the repository's last notes for the given limit; the limit is passed through without any
 * range check.
 */
package com.torlaria.gymup.domain.usecase.notes

import com.torlaria.gymup.domain.model.Note
import com.torlaria.gymup.domain.repository.NoteRepository

class GetLastNotesUseCase(
    private val repository: NoteRepository,
) {
    fun execute(limit: Int): List<Note> {
        return repository.getLastNotes(limit)
    }
}
