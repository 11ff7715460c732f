/*
 * Declares the Koin module that provides EntityResHelper.
 */
package com.torlaria.gymup.feature.shared.di

import com.torlaria.gymup.feature.shared.data.EntityResHelperImpl
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import org.koin.dsl.module

val sharedModule = module {
    // single keeps one shared instance; each get() resolves a constructor argument by type.
    single<EntityResHelper> { EntityResHelperImpl(get(), get(), get()) }
}
