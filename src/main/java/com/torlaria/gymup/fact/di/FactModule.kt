/*
 * Koin module that registers singletons: the database-backed FactStorage, and a FactRepo built
 * from that storage and a ResRepo, both resolved by type.
 */
package com.torlaria.gymup.fact.di

import com.torlaria.gymup.fact.data.repository.FactRepoImpl
import com.torlaria.gymup.fact.data.storage.FactStorage
import com.torlaria.gymup.fact.data.storage.db.DbFactStorage
import com.torlaria.gymup.fact.domain.FactRepo
import org.koin.dsl.module

val factModule = module {
    single<FactRepo> { FactRepoImpl(get(), get()) }
    single<FactStorage> { DbFactStorage(get()) }
}
