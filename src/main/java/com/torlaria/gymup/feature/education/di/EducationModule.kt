/*
 * Registers one shared TooltipManager in Koin, built as TooltipManagerImpl from four dependencies
 * that Koin resolves by type.
 */
package com.torlaria.gymup.feature.education.di

import com.torlaria.gymup.feature.education.data.TooltipManagerImpl
import com.torlaria.gymup.feature.education.domain.TooltipManager
import org.koin.dsl.module

val educationModule = module {

    // single means every injection of TooltipManager receives this same instance.
    single<TooltipManager> {
        // Deps: ConfigProvider, PrefProvider, ThemeManager, AnalyticManager.
        TooltipManagerImpl(get(), get(), get(), get())
    }
}
