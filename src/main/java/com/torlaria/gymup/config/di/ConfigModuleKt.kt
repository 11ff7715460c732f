/*
 * Registers a Koin module that answers every ConfigRepo request with one lazily created
 * ConfigRepoImpl.
 */
package com.torlaria.gymup.config.di

import com.torlaria.gymup.config.data.ConfigRepoImpl
import com.torlaria.gymup.config.domain.ConfigRepo
import org.koin.core.module.Module
import org.koin.dsl.module

val configModule: Module = module {
    single<ConfigRepo> { ConfigRepoImpl() }
}
