/*
 * Registers with Koin one shared AnalyticRepo, built as AnalyticRepoImpl from the Context and
 * PrefRepo resolved in the same container.
 */
package com.torlaria.gymup.analytic.di

import android.content.Context
import com.torlaria.gymup.analytic.data.AnalyticRepoImpl
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import org.koin.dsl.module

val analyticModule = module {
    single<AnalyticRepo> {
        AnalyticRepoImpl(
            context = get<Context>(),
            prefRepo = get<PrefRepo>()
        )
    }
}
