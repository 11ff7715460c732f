/*
 * Registers one shared LocaleManager in the Koin graph.
 */
package com.torlaria.gymup.appcore.locale.di

import android.content.Context
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.locale.data.LocaleManagerImpl
import com.torlaria.gymup.appcore.pref.PrefProvider
import org.koin.dsl.module

val localeModule = module {
    // Koin builds it from the Context and PrefProvider it already holds, and fails if either is
    // not registered.
    single<LocaleManager> { LocaleManagerImpl(get<Context>(), get<PrefProvider>()) }
}
