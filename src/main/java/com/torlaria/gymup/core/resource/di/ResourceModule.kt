/*
 * Binds ResProvider to one shared ResProviderImpl, built from the Context that Koin supplies.
 */
package com.torlaria.gymup.core.resource.di

import com.torlaria.gymup.core.resource.ResProvider
import com.torlaria.gymup.core.resource.data.ResProviderImpl
import org.koin.dsl.module

internal val resourceModule = module {
    single<ResProvider> { ResProviderImpl(get()) }
}
