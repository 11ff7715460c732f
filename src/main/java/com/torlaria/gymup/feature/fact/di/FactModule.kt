/*
 * Koin bindings for the fact feature: FactRepo resolves to FactRepoImpl built from the container's
 * Context and FactStorage, which resolves to DbFactStorage over DbManager.
 */
package com.torlaria.gymup.feature.fact.di

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.feature.fact.data.repository.FactRepoImpl
import com.torlaria.gymup.feature.fact.data.storage.FactStorage
import com.torlaria.gymup.feature.fact.data.storage.db.DbFactStorage
import com.torlaria.gymup.feature.fact.domain.FactRepo
import org.koin.dsl.module

val factModule = module {
    single<FactRepo> { FactRepoImpl(get(), get()) }
    single<FactStorage> { DbFactStorage(get()) }
}
