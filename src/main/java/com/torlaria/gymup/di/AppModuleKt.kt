/*
 * Koin module that registers the NoteInfoAeViewModel factory and the app-wide DbManager and
 * Retrofit singletons.
 */
@file:JvmName("AppModuleKt")

package com.torlaria.gymup.di

import com.torlaria.gymup.app_user.model.NetManager
import com.torlaria.gymup.common.model.DbManager
import com.torlaria.gymup.note.presentation.NoteInfoAeViewModel
import org.koin.dsl.module

/**
 * A module that contains dependencies used in all app.
 */
val appModule = module {
    // A factory creates a new view model on every request, with its five use cases resolved from
    // the container.
    factory {
        NoteInfoAeViewModel(
            getNoteUseCase = get(),
            addNoteUseCase = get(),
            saveNoteUseCase = get(),
            deleteNoteUseCase = get(),
            listenNoteChangeUseCase = get()
        )
    }

    single { DbManager }
    // The Retrofit instance held by NetManager is registered once and shared with every component
    // that asks for it.
    single { NetManager.retrofit }
}
