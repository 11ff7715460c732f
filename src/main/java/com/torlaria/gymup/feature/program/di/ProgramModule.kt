/*
 * Registers the program feature's objects in a Koin module: a Retrofit-created API,
 * database-backed storages and repositories as singletons, use cases as factories, and a
 * theme-program view model. Each get() resolves a constructor argument by its declared type from
 * the loaded Koin modules, so every type asked for must be registered somewhere. The view model
 * needs a theme program id passed as a parameter when it is requested, for example with
 * parametersOf.
 */
package com.torlaria.gymup.feature.program.di

import com.torlaria.gymup.feature.program.data.repository.DExerciseRepoImpl
import com.torlaria.gymup.feature.program.data.repository.DayRepoImpl
import com.torlaria.gymup.feature.program.data.repository.ProgramRepoImpl
import com.torlaria.gymup.feature.program.data.storage.DayStorage
import com.torlaria.gymup.feature.program.data.storage.ExerciseStorage
import com.torlaria.gymup.feature.program.data.storage.ProgramStorage
import com.torlaria.gymup.feature.program.data.storage.db.DbDayStorage
import com.torlaria.gymup.feature.program.data.storage.db.DbExerciseStorage
import com.torlaria.gymup.feature.program.data.storage.db.DbProgramStorage
import com.torlaria.gymup.feature.program.data.storage.remote.ProgramApi
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.domain.usecase.AddDayWithContentToProgramUseCase
import com.torlaria.gymup.feature.program.domain.usecase.AddProgramWithContentUseCase
import com.torlaria.gymup.feature.program.domain.usecase.AddThProgramToProgramsUseCase
import com.torlaria.gymup.feature.program.domain.usecase.AddWelcomeProgramUseCase
import com.torlaria.gymup.feature.program.domain.usecase.CombineDExercisesToSupersetUseCase
import com.torlaria.gymup.feature.program.domain.usecase.DeleteProgramUseCase
import com.torlaria.gymup.feature.program.domain.usecase.ExportProgramToServerUseCase
import com.torlaria.gymup.feature.program.domain.usecase.GetDaysCommentsUseCase
import com.torlaria.gymup.feature.program.domain.usecase.GetProgramsCommentsUseCase
import com.torlaria.gymup.feature.program.domain.usecase.GetUserProgramAsTextUseCase
import com.torlaria.gymup.feature.program.domain.usecase.ImportProgramFromServerUseCase
import com.torlaria.gymup.feature.thprogram.presentation.thprogram.ThProgramViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * Koin resolves these definitions lazily on first request, so their order inside the block does
 * not matter.
 */
val programModule = module {
    // data
    single<ProgramApi> { get<Retrofit>().create(ProgramApi::class.java) }
    // This repository is listed before the storages it may need, which works because arguments are
    // resolved only when the repository is first created.
    single<ProgramRepo> { ProgramRepoImpl(get(), get()) }
    // Each single is built once per Koin context and then shared by every class that depends on
    // it.
    single<ProgramStorage> { DbProgramStorage(get()) }
    single<DayStorage> { DbDayStorage(get()) }
    single<ExerciseStorage> { DbExerciseStorage(get()) }
    // The three arguments are matched by parameter type, so two parameters of the same type would
    // both receive the same registered instance.
    single<DayRepo> { DayRepoImpl(get(), get(), get()) }
    single<DExerciseRepo> { DExerciseRepoImpl(get(), get()) }

    // domain
    factory { ImportProgramFromServerUseCase(get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    // A factory creates a new use case on every injection, unlike the singletons above.
    factory { AddThProgramToProgramsUseCase(get(), get(), get(), get(), get()) }
    factory { AddWelcomeProgramUseCase(get(), get()) }
    factory { ExportProgramToServerUseCase(get(), get(), get(), get(), get(), get()) }
    factory { AddProgramWithContentUseCase(get(), get(), get()) }
    factory { CombineDExercisesToSupersetUseCase(get(), get()) }
    factory { AddDayWithContentToProgramUseCase(get(), get()) }
    factory { GetUserProgramAsTextUseCase(get(), get(), get(), get(), get(), get()) }
    factory { GetDaysCommentsUseCase(get(), get()) }
    factory { GetProgramsCommentsUseCase(get(), get()) }
    // If a use case constructor changes its parameter count, the number of get() calls here must
    // be changed to match.
    factory { DeleteProgramUseCase(get(), get()) }

    // presentation
    viewModel { (themeProgramId: Long) ->
        ThProgramViewModel(
            themeProgramId,
            get(),
            get(),
            get(),
            get()
        )
    }
}
