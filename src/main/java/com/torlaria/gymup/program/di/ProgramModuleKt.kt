/*
 * Registers the program feature's Koin bindings: database storages and a repository as shared
 * singletons, plus a view model built fresh for each given program id.
 */
package com.torlaria.gymup.program.di

import com.torlaria.gymup.program.data.repository.ProgramRepoImpl
import com.torlaria.gymup.program.data.storage.DayStorage
import com.torlaria.gymup.program.data.storage.ExerciseStorage
import com.torlaria.gymup.program.data.storage.ProgramStorage
import com.torlaria.gymup.program.data.storage.db.DbDayStorage
import com.torlaria.gymup.program.data.storage.db.DbExerciseStorage
import com.torlaria.gymup.program.data.storage.db.DbProgramStorage
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.program.presentation.th_program.ThProgramViewModel
import org.koin.dsl.module

val programModule = module {

    // Every ProgramRepo consumer gets this one instance; each get() resolves by type, so any
    // dependency not bound in a loaded module fails on first lookup.
    single<ProgramRepo> {
        ProgramRepoImpl(
            programStorage = get(),
            dayStorage = get(),
            exerciseStorage = get(),
            resRepo = get(),
            commentRepo = get(),
            billingAggregatorRepo = get(),
            configRepo = get(),
            exerciseRepo = get(),
            profileRepo = get(),
            localeRepo = get(),
            gymupApi = get(),
            userRepo = get()
        )
    }

    // Each storage receives one dependency resolved by type from the graph.
    single<ProgramStorage> { DbProgramStorage(get()) }
    single<DayStorage> { DbDayStorage(get()) }
    single<ExerciseStorage> { DbExerciseStorage(get()) }

    // A factory builds a new view model per request, so callers must supply the programId
    // parameter.
    factory { (programId: Long) ->
        ThProgramViewModel(
            programId = programId,
            programRepo = get(),
            themeManager = get(),
            resRepo = get(),
            getPostsUseCase = get()
        )
    }
}
