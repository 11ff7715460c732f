/*
 * Koin module registering singleton PrefProvider and PrefStorage. PrefProviderImpl gets the
 * PrefStorage defined here plus a Context, and DbPrefStorage needs a DbManager, so both must be
 * resolvable in Koin.
 */
package com.torlaria.gymup.appcore.pref.di

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.pref.data.PrefProviderImpl
import com.torlaria.gymup.appcore.pref.data.storage.PrefStorage
import com.torlaria.gymup.appcore.pref.data.storage.db.DbPrefStorage

import org.koin.dsl.module

val prefModule = module {
    single<PrefProvider> {
        PrefProviderImpl(
            context = get(),
            prefStorage = get()
        )
    }
    single<PrefStorage> {
        DbPrefStorage(dbManager = get())
    }
}
