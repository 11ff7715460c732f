/*
 * Koin module that binds the shared repositories and theme manager to their domain interfaces as
 * singletons, with each constructor argument resolved by type through get().
 */
package com.torlaria.gymup.common.di

import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.common.data.CopyPastRepoImpl
import com.torlaria.gymup.common.data.repository.LocaleRepoImpl
import com.torlaria.gymup.common.data.repository.ResRepoImpl
import com.torlaria.gymup.common.data.repository.ThemeManagerImpl
import com.torlaria.gymup.common.domain.CopyPastRepo
import com.torlaria.gymup.common.domain.IsRateSuggestionAllowedUseCase
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.domain.ThemeManager
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val appModule = module {
    // The cast exposes the application as GymupApp for injection, and it throws if the running
    // application is a different class.
    single { androidApplication() as GymupApp }

    single<ResRepo> { ResRepoImpl(get()) }
    // Each get() resolves when the singleton is first requested, so a missing binding fails then,
    // not at startup.
    single<ThemeManager> { ThemeManagerImpl(get(), get()) }
    single<LocaleRepo> { LocaleRepoImpl(get(), get(), get()) }
    single<CopyPastRepo> { CopyPastRepoImpl(get(), get(), get()) }

    // new instance on every request
    factory { IsRateSuggestionAllowedUseCase(get(), get(), get()) }
}
