/*
 * Registers the body-parameter feature with Koin: the repository and storage as shared singletons,
 * the use cases as factories, and the list view model in Koin's view-model scope. Each get() is
 * resolved by the type of the constructor parameter it fills, so every such type must be bound in
 * some loaded module.
 */
@file:JvmName("BParamModuleKt")

package com.torlaria.gymup.feature.bparam.di

import com.torlaria.gymup.feature.bparam.data.repository.BParamRepoImpl
import com.torlaria.gymup.feature.bparam.data.storage.BParamStorage
import com.torlaria.gymup.feature.bparam.data.storage.db.DbBParamStorage
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.bparam.domain.usecase.AddBParamUseCase
import com.torlaria.gymup.feature.bparam.domain.usecase.GetBParamsAsTextUseCase
import com.torlaria.gymup.feature.bparam.domain.usecase.GetMeasuresCommentsUseCase
import com.torlaria.gymup.feature.bparam.domain.usecase.SaveBParamUseCase
import com.torlaria.gymup.feature.bparam.presentation.bparams.main.BParamsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val bParamModule = module {

    // One repository instance is shared by every use case and view model that injects it.
    single<BParamRepo> {
        BParamRepoImpl(
            get(),
            get(),
            get()
        )
    }

    // A factory builds a new use case on each injection, so use cases hold no shared state.
    factory {
        GetMeasuresCommentsUseCase(
            get(),
            get(),
        )
    }

    factory {
        AddBParamUseCase(
            get(),
            get(),
            get(),
        )
    }

    factory {
        GetBParamsAsTextUseCase(
            get(),
            get(),
            get(),
        )
    }

    factory {
        SaveBParamUseCase(
            get(),
            get()
        )
    }

    // Koin resolves bindings lazily, so this storage may be declared after the repository that
    // needs it.
    single<BParamStorage> {
        DbBParamStorage(
            get()
        )
    }

    // The viewModel binding ties the instance to the Android ViewModel lifecycle, so it survives
    // configuration changes.
    viewModel {
        BParamsViewModel(
            get(),
            get(),
            get(),
            get(),
        )
    }

}
