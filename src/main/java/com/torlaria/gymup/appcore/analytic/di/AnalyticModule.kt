/*
 * Registers with Koin one shared AnalyticManager, built as AnalyticManagerImpl from the Context
 * and PrefProvider already in the container.
 */
package com.torlaria.gymup.appcore.analytic.di

import android.content.Context

import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.analytic.data.AnalyticManagerImpl
import com.torlaria.gymup.appcore.pref.PrefProvider

import org.koin.dsl.module

val analyticModule = module {
    single<AnalyticManager> {
        AnalyticManagerImpl(
            context = get<Context>(),
            prefProvider = get<PrefProvider>()
        )
    }
}
