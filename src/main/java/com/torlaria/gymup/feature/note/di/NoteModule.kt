/*
 * Registers the note feature with Koin. Storage and repository are single shared instances, each
 * use case is built anew whenever it is requested, and the note view model is created with two
 * runtime values. Callers must pass the note id and then the compose time, positionally and in
 * that order, when they request the view model, because the lambda destructures its parameters by
 * position.
 */
package com.torlaria.gymup.feature.note.di

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.feature.note.data.repository.NoteRepositoryImpl
import com.torlaria.gymup.feature.note.data.storage.NoteStorage
import com.torlaria.gymup.feature.note.data.storage.db.DbNoteStorage
import com.torlaria.gymup.feature.note.domain.repository.NoteRepository
import com.torlaria.gymup.feature.note.domain.usecase.AddNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.DeleteNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.GetLastNotesUseCase
import com.torlaria.gymup.feature.note.domain.usecase.GetNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.GetNotesInPeriodUseCase
import com.torlaria.gymup.feature.note.domain.usecase.GetNotesUseCase
import com.torlaria.gymup.feature.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.feature.note.domain.usecase.SaveNoteUseCase
import com.torlaria.gymup.feature.note.presentation.note.NoteInfoAeViewModel
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

val noteModule = module {
    // Bound under the NoteStorage interface, so anything that asks for NoteStorage gets this one
    // database-backed instance.
    single<NoteStorage> { DbNoteStorage(get<DbManager>()) }
    // One repository for the whole app, so all its consumers share it and its current-user lookup.
    single<NoteRepository> { NoteRepositoryImpl(get(), get<CurrentUserManager>()) }

    // UseCases
    factory { GetNoteUseCase(get()) }
    // Factories give each consumer a new use case, so the use cases hold no state between them.
    factory { SaveNoteUseCase(get()) }
    factory { AddNoteUseCase(get()) }
    factory { DeleteNoteUseCase(get()) }
    factory { GetLastNotesUseCase(get()) }
    factory { GetNotesUseCase(get()) }
    factory { GetNotesInPeriodUseCase(get()) }
    factory { ListenNoteChangeUseCase(get()) }

    // ViewModels
    viewModel { (noteId: Long?, composeTime: Long?) ->
        NoteInfoAeViewModel(
            noteId = noteId,
            composeTime = composeTime,
            getNoteUseCase = get(),
            addNoteUseCase = get(),
            saveNoteUseCase = get(),
            deleteNoteUseCase = get(),
            currentUserManager = get()
        )
    }
}
