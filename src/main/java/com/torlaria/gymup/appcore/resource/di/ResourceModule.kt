/*
 * Koin module that registers one shared ResProvider, built by ResProviderImpl from a Koin-resolved
 * dependency.
 */
package com.torlaria.gymup.appcore.resource.di

import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.resource.data.ResProviderImpl
import org.koin.core.module.Module
import org.koin.dsl.module

val resourceModule: Module = module {
    single<ResProvider> { ResProviderImpl(get()) }
}
