/*
 * Koin module that wires the th exercise feature: the API built from a shared Retrofit, the
 * repository, two database storages, two use cases and two view models. Singles are built once per
 * Koin container and shared, so the repository and both use cases see the same storage and API
 * instances. Factories build a fresh use case on every request, and view models are created per
 * owner through the viewModel DSL. Each get() is resolved by the parameter's type, so a type that
 * no loaded module provides fails only when that definition is first resolved.
 */
package com.torlaria.gymup.feature.thexercise.di

import com.torlaria.gymup.feature.thexercise.data.repository.ThExerciseRepoImpl
import com.torlaria.gymup.feature.thexercise.data.storage.db.DbStepStorage
import com.torlaria.gymup.feature.thexercise.data.storage.db.DbThExerciseStorage
import com.torlaria.gymup.feature.thexercise.data.storage.db.StepStorage
import com.torlaria.gymup.feature.thexercise.data.storage.db.ThExerciseStorage
import com.torlaria.gymup.feature.thexercise.data.storage.remote.ThExerciseApi
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thexercise.domain.usecase.ImportThExerciseUseCase
import com.torlaria.gymup.feature.thexercise.domain.usecase.ShareThExerciseUseCase
import com.torlaria.gymup.feature.thexercise.presentation.thexercise.main.ThExerciseViewModel
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.ThExercisesViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

import retrofit2.Retrofit

/**
 * Must be loaded together with the modules that provide Retrofit, dbManager and every other
 * injected type that is not declared here.
 */
val thExerciseModule = module {
    // API
    single<ThExerciseApi> { get<Retrofit>().create(ThExerciseApi::class.java) }

    // repositories
    single<ThExerciseRepo> {
        // Definitions are resolved lazily when first requested, so the storages declared further
        // down are found here no matter where they sit in the module.
        ThExerciseRepoImpl(
            context = get(),
            appStatusProvider = get(),
            configProvider = get(),
            prefProvider = get(),
            localeManager = get(),
            thExerciseStorage = get(),
            stepStorage = get(),
            downloadImageApi = get(),
            thExerciseApi = get(),
            profileManager = get(),
            storageManager = get()
        )
    }

    // storages
    single<ThExerciseStorage> {
        // Bound under the interface type only, so get<ThExerciseStorage>() works, while asking
        // Koin for DbThExerciseStorage itself finds no definition.
        DbThExerciseStorage(
            dbManager = get()
        )
    }
    // Same binding rule as above: consumers must ask for StepStorage, not the database class.
    single<StepStorage> {
        DbStepStorage(
            dbManager = get()
        )
    }

    // use cases
    factory<ShareThExerciseUseCase> {
        // A new use case is built for each request, but the repository it receives is still the
        // single shared instance.
        ShareThExerciseUseCase(
            thExerciseRepo = get(),
            storageManager = get()
        )
    }
    factory<ImportThExerciseUseCase> {
        // This factory is what the importThExerciseUseCase get() in ThExercisesViewModel resolves
        // to, so that view model receives its own instance.
        ImportThExerciseUseCase(
            thExerciseRepo = get(),
            downloadImageApi = get(),
            appStatusProvider = get(),
            storageManager = get()
        )
    }

    // view models
    viewModel { (selectionMode: Boolean, importGuid: String?) ->
        ThExercisesViewModel(
            selectionMode = selectionMode,
            importGuid = importGuid,
            resProvider = get(),
            thExerciseRepo = get(),
            themeManager = get(),
            prefProvider = get(),
            appStatusProvider = get(),
            importThExerciseUseCase = get()
        )
    }
    // Koin hands view-model parameters over by position. Callers of parametersOf must pass
    // thExerciseId, selectionMode, nameForAdding and isFromQuickView in exactly this order and with these
    // types, or resolution fails at runtime. The same applies to selectionMode and
    // importGuid above.
    viewModel { (
        thExerciseId: Long,
        selectionMode: Boolean,
        nameForAdding: String?,
        isFromQuickView: Boolean
    ) ->
        ThExerciseViewModel(
            thExerciseId = thExerciseId,
            selectionMode = selectionMode,
            nameForAdding = nameForAdding,
            isFromQuickView = isFromQuickView,
            thExerciseRepo = get(),
            clipboardManager = get(),
            prefProvider = get(),
            appStatusProvider = get(),
            configProvider = get(),
            resProvider = get(),
            themeManager = get(),
            getPostsUseCase = get(),
            shareThExerciseUseCase = get(),
            wExerciseRepo = get(),
            dExerciseRepo = get()
        )
    }
}
