/*
 * Koin wiring for the feature. The repository and its SQLite storage are singletons whose
 * constructor arguments are resolved by type from the container. The use case is built anew on
 * each request.
 */
package com.torlaria.gymup.feature.bfixday.di

import com.torlaria.gymup.feature.bfixday.data.repository.FixDayRepoImpl
import com.torlaria.gymup.feature.bfixday.data.storage.FixDayStorage
import com.torlaria.gymup.feature.bfixday.data.storage.db.DbFixDayStorage
import com.torlaria.gymup.feature.bfixday.domain.FixDayRepo
import com.torlaria.gymup.feature.bfixday.domain.usecase.GetFixDaysCommentsUseCase
import org.koin.dsl.module

val fixDayModule = module {

    // Repo
    single<FixDayRepo> {
        FixDayRepoImpl(
            fixDayStorage = get(),
            currentUserManager = get(),
        )
    }

    // Storage
    single<FixDayStorage> {
        DbFixDayStorage(
            dbManager = get(),
        )
    }


    // factory gives every injection a fresh use case, pulling the FixDayRepo singleton and a
    // comment repository from the container.
    factory {
        GetFixDaysCommentsUseCase(
            fixDayRepo = get(),
            commentRepo = get(),
        )
    }
}
