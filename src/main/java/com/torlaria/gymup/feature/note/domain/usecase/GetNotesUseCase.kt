/*
 * Returns the full list from the repository's getNotes, with no filtering or ordering here.
 */
package com.torlaria.gymup.feature.note.domain.usecase

import com.torlaria.gymup.feature.note.domain.repository.NoteRepository

class GetNotesUseCase(
    private val repository: NoteRepository
) {
    fun execute() = repository.getNotes()
}
