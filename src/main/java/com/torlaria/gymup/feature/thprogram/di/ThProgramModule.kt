/*
 * Registers the program storage and repository as Koin singletons, so one ThProgramStorage is
 * built and then injected into the repository.
 */
package com.torlaria.gymup.feature.thprogram.di

import com.torlaria.gymup.feature.thprogram.data.repository.ThProgramRepoImpl
import com.torlaria.gymup.feature.thprogram.data.storage.ThProgramStorage
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import org.koin.dsl.module

val thProgramModule = module {
    single { ThProgramStorage(get()) }
    // The repository is bound to the ThProgramRepo interface.
    single<ThProgramRepo> {
        ThProgramRepoImpl(
            context = get(),
            thProgramStorage = get(),
            appStatusProvider = get(),
            configProvider = get(),
            localeManager = get()
        )
    }
}
