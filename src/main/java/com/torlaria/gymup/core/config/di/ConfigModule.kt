/*
 * Registers a Koin singleton, so every ConfigProvider request gets the same ConfigProviderImpl
 * instance.
 */
package com.torlaria.gymup.core.config.di

import com.torlaria.gymup.core.config.ConfigProvider
import com.torlaria.gymup.core.config.data.ConfigProviderImpl
import org.koin.dsl.module

val configModule = module {
    single<ConfigProvider> { ConfigProviderImpl() }
}
