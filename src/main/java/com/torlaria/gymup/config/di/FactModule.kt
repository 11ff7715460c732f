/*
 * Registers one Koin-managed FactRepo, built as FactRepoImpl on the resolved DbRepo.
 */
package com.torlaria.gymup.config.di

import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.fact.data.FactRepoImpl
import com.torlaria.gymup.fact.domain.FactRepo
import org.koin.dsl.module

val factModule = module {
    single<FactRepo> { FactRepoImpl(get<DbRepo>()) }
}
