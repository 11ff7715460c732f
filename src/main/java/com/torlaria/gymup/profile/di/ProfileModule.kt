/*
 * Registers the profile feature's Koin bindings. Each constructor argument is filled by get() from
 * whatever definition the container holds for that parameter's type. ProfileRepo and InstIdStorage
 * are singletons, so all their users share one instance. ProfileViewModel and
 * RequestBackendInfoUseCase are built anew on each request.
 */
package com.torlaria.gymup.profile.di

import com.torlaria.gymup.profile.data.storage.InstIdStorage
import com.torlaria.gymup.profile.data.storage.db.DbInstIdStorage
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.profile.domain.usecase.RequestBackendInfoUseCase
import com.torlaria.gymup.profile.presentation.ProfileViewModel
import com.torlaria.gymup.profile.data.repository.ProfileRepoImpl
import org.koin.dsl.module

val profileModule = module {

    // factory builds a separate view model for every injection, so no state is shared between
    // screens through this binding.
    factory<ProfileViewModel> {
        ProfileViewModel(
            profileRepo = get(),
            backendBillingRepo = get(),
            alarmRepo = get(),
            areNotificationsEnabledUseCase = get(),
            listenPostNotificationsPermissionUseCase = get(),
            prefRepo = get(),
            userRepo = get(),
        )
    }

    single<ProfileRepo> {
        ProfileRepoImpl(
            context = get(),
            instIdStorage = get(),
            prefRepo = get(),
            gymupApi = get(),
            configRepo = get(),
        )
    }

    // This is the InstIdStorage that ProfileRepoImpl receives above, so the repository reads and
    // writes the ID through the database table.
    single<InstIdStorage> { DbInstIdStorage(dbManager = get()) }

    factory<RequestBackendInfoUseCase> { RequestBackendInfoUseCase(
        profileRepo = get(),
        gymupApi = get(),
        billingAggregatorRepo = get(),
        backendBillingRepo = get(),
        quoteRepo = get(),
        localeRepo = get(),
        analyticRepo = get()
    ) }
}
