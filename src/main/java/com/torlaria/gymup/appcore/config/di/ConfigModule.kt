/*
 * Registers ConfigProviderImpl as the single shared ConfigProvider in a Koin module.
 */
package com.torlaria.gymup.appcore.config.di

import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.config.data.ConfigProviderImpl
import org.koin.dsl.module

val configModule = module {
    single<ConfigProvider> {
        ConfigProviderImpl()
    }
}
