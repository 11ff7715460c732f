/*
 * Koin module for the profile feature: builds ProfileApi from the Retrofit in the graph, binds
 * ProfileManager and InstIdStorage as singletons, gives each owner its own ViewModel and creates a
 * new use case per injection.
 */
package com.torlaria.gymup.feature.profile.di

import com.torlaria.gymup.appcore.tracker.data.storage.local.DbInstIdStorage
import com.torlaria.gymup.appcore.tracker.data.storage.local.InstIdStorage
import com.torlaria.gymup.feature.profile.data.repository.ProfileManagerImpl
import com.torlaria.gymup.feature.profile.data.storage.ProfileApi
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.profile.domain.usecase.RequestBackendInfoUseCase
import com.torlaria.gymup.feature.profile.presentation.ProfileViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

val profileModule = module {

    single<ProfileApi> {
        get<Retrofit>().create(ProfileApi::class.java)
    }

    viewModel {
        // Each get() is resolved by the type of its constructor parameter, so the count here must
        // change along with the constructor.
        ProfileViewModel(get(), get(), get(), get(), get(), get(), get())
    }

    single<ProfileManager> {
        ProfileManagerImpl(get(), get(), get(), get())
    }

    single<InstIdStorage> {
        DbInstIdStorage(get())
    }

    factory {
        RequestBackendInfoUseCase(get(), get(), get(), get(), get(), get(), get())
    }
}
