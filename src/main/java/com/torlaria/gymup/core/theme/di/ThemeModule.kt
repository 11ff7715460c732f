/*
 * Koin module that binds ThemeManager to one shared ThemeManagerImpl, with both constructor
 * arguments resolved by Koin.
 */
package com.torlaria.gymup.core.theme.di

import com.torlaria.gymup.core.theme.ThemeManager
import com.torlaria.gymup.core.theme.data.ThemeManagerImpl
import org.koin.dsl.module

val themeModule = module {
    single<ThemeManager> { ThemeManagerImpl(get(), get()) }
}
