/*
 * Wires the note feature into Koin. Storage and repository are shared singletons, use cases are
 * rebuilt on each request, and the view model is built from runtime parameters plus
 * container-resolved dependencies.
 */
package com.torlaria.gymup.note.di

import com.torlaria.gymup.note.data.repository.NoteRepositoryImpl
import com.torlaria.gymup.note.data.storage.NoteStorage
import com.torlaria.gymup.note.data.storage.db.DbNoteStorage
import com.torlaria.gymup.note.domain.repository.NoteRepository
import com.torlaria.gymup.note.domain.usecase.AddNoteUseCase
import com.torlaria.gymup.note.domain.usecase.DeleteNoteUseCase
import com.torlaria.gymup.note.domain.usecase.GetLastNotesUseCase
import com.torlaria.gymup.note.domain.usecase.GetNoteUseCase
import com.torlaria.gymup.note.domain.usecase.GetNotesInPeriodUseCase
import com.torlaria.gymup.note.domain.usecase.GetNotesUseCase
import com.torlaria.gymup.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.note.domain.usecase.SaveNoteUseCase
import com.torlaria.gymup.note.presentation.note.NoteInfoAeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val noteModule = module {
    // Parameters are destructured by position, so callers must pass noteId before userId; either
    // may be null.
    viewModel { (noteId: Long?, userId: Long?) ->
        NoteInfoAeViewModel(
            noteId = noteId,
            userId = userId,
            getNoteUC = get(),
            addNoteUC = get(),
            saveNoteUC = get(),
            deleteNoteUC = get(),
            userRepo = get()
        )
    }

    // A factory creates a new instance on every get(), so no use case instance is shared between
    // callers.
    factory { AddNoteUseCase(get()) }
    factory { DeleteNoteUseCase(get()) }
    factory { GetLastNotesUseCase(get()) }
    factory { GetNotesInPeriodUseCase(get()) }
    factory { GetNotesUseCase(get()) }
    factory { GetNoteUseCase(get()) }
    factory { SaveNoteUseCase(get()) }
    factory { ListenNoteChangeUseCase(get()) }

    // Bound only as NoteStorage, so requesting DbNoteStorage directly fails; single keeps one
    // instance per container.
    single<NoteStorage> { DbNoteStorage(get()) }
    // The explicit type argument resolves the storage registered above.
    single<NoteRepository> { NoteRepositoryImpl(get<NoteStorage>(), userRepo = get()) }
}
