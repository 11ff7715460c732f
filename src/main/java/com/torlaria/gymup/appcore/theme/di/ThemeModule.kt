package com.torlaria.gymup.appcore.theme.di

import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.theme.data.ThemeManagerImpl
import org.koin.dsl.module

/**
 * Модуль для внедрения зависимостей, связанных с управлением темами.
 */
val themeModule = module {
    // This is a single instance, so the cached theme is shared across the whole app.
    single<ThemeManager> { ThemeManagerImpl(get(), get()) }
}
