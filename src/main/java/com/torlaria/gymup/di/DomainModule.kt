/*
 * Registers the note and post use cases with Koin. Each factory builds a new instance whenever one
 * is requested, and get() supplies the constructor's single argument from the definition of that
 * type in the loaded modules, so resolving a use case fails at that moment if no module defines
 * its repository.
 */
package com.torlaria.gymup.di

import com.torlaria.gymup.feature.note.domain.usecase.AddNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.DeleteNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.GetNoteUseCase
import com.torlaria.gymup.feature.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.feature.note.domain.usecase.SaveNoteUseCase
import com.torlaria.gymup.feature.post.domain.usecase.AddPostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.DeletePostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.GetPostsUseCase
import com.torlaria.gymup.feature.post.domain.usecase.UpdatePostUseCase
import org.koin.dsl.module

/**
 * The use cases of the mid generation's Koin setup (common.GymupApp loads appModule, domainModule and
 * dataModule): those that appModule's NoteInfoAeViewModel gets, each on the NoteRepository of
 * dataModule, and the post use cases that exercise.model.ThExercise looks up, on its PostRepository.
 */
val domainModule = module {
    factory { GetNoteUseCase(get()) }
    factory { AddNoteUseCase(get()) }
    factory { SaveNoteUseCase(get()) }
    factory { DeleteNoteUseCase(get()) }
    factory { ListenNoteChangeUseCase(get()) }

    // The post use cases do not depend on the note ones above, and the order of definitions does
    // not matter to Koin.
    factory { GetPostsUseCase(get()) }
    factory { AddPostUseCase(get()) }
    factory { UpdatePostUseCase(get()) }
    factory { DeletePostUseCase(get()) }
}
