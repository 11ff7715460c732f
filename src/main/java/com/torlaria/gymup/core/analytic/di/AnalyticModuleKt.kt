/*
 * Supplies the Koin module that provides AnalyticManager.
 */
package com.torlaria.gymup.core.analytic.di

import com.torlaria.gymup.core.analytic.AnalyticManager
import com.torlaria.gymup.core.analytic.data.AnalyticManagerImpl
import com.torlaria.gymup.core.pref.PrefProvider

import org.koin.core.module.Module
import org.koin.dsl.module

private val analyticModule = module(createdAtStart = false) {
    // single keeps one shared AnalyticManagerImpl, built from the injected Context and
    // PrefProvider on first request, since createdAtStart is false.
    single<AnalyticManager> { AnalyticManagerImpl(get(), get<PrefProvider>()) }
}

fun getAnalyticModule(): Module = analyticModule
