/*
 * Koin module that registers WearRepoImpl as the single WearRepo, built from the application
 * context, the injected repositories and Moshi, so the listener service and all other callers
 * share one instance.
 */
package com.torlaria.gymup.wear.di

import com.torlaria.gymup.wear.data.WearRepoImpl
import com.torlaria.gymup.wear.domain.WearRepo
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val wearModule = module {
    single<WearRepo> {
        WearRepoImpl(
            androidApplication(),
            resRepo = get(),
            workoutRepo = get(),
            activeWorkoutRepo = get(),
            localeRepo = get(),
            billingAggregatorRepo = get(),
            configRepo = get(),
            analyticRepo = get(),
            moshi = get(),
            thExerciseRepo = get(),
            prefRepo = get()
        )
    }
}
