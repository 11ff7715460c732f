/*
 * Registers Koin singletons binding PrefRepo to PrefRepoImpl and PrefStorage to DbPrefStorage,
 * with constructor arguments resolved by type through get().
 */
package com.torlaria.gymup.pref.di

import com.torlaria.gymup.pref.data.storage.PrefStorage
import com.torlaria.gymup.pref.data.storage.db.DbPrefStorage
import com.torlaria.gymup.pref.data.repository.PrefRepoImpl
import com.torlaria.gymup.pref.domain.PrefRepo
import org.koin.dsl.module

val prefModule = module {
    single<PrefRepo> { PrefRepoImpl(get(), get()) }
    single<PrefStorage> { DbPrefStorage(get()) }
}
