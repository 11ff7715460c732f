/*
 * Exposes the repository's SharedFlow of Long values, so callers can collect change events without
 * holding the repository.
 */
package com.torlaria.gymup.feature.note.domain.usecase

import com.torlaria.gymup.feature.note.domain.repository.NoteRepository
import kotlinx.coroutines.flow.SharedFlow

class ListenNoteChangeUseCase(
    private val repository: NoteRepository
) {
    fun execute(): SharedFlow<Long> = repository.listenNoteChange()
}
