/*
 * Registers the Koin module that supplies WearService, backed by WearServiceImpl and wired from
 * the application context plus repositories, managers, Moshi and training use cases defined
 * elsewhere. The @file:JvmName annotation sets WearModuleKt as the JVM class name for these
 * top-level declarations. Koin must load this module together with the modules that provide every
 * requested type, and must have an Android context set, before WearService is first requested.
 */
@file:JvmName("WearModuleKt")

package com.torlaria.gymup.feature.wear.di

import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWExerciseStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWorkoutStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetLandmarkWExerciseForWearUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetPrevOrNextWExerciseUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase
import com.torlaria.gymup.feature.training.domain.usecase.SetWExerciseFinishedUseCase
import com.torlaria.gymup.feature.wear.data.WearServiceImpl
import com.torlaria.gymup.feature.wear.domain.WearService
import com.squareup.moshi.Moshi
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val wearModule = module {
    // single creates one shared instance per Koin container and builds it lazily on the first
    // request, so all consumers, including the service that receives Wear messages, share the same
    // WearServiceImpl state.
    single<WearService> {
        // Each get<T>() resolves a dependency at construction time, so an unregistered type makes
        // Koin throw then rather than when the module loads. androidApplication() likewise fails
        // if Koin was given no Android context.
        WearServiceImpl(
            context = androidApplication(),
            workoutRepo = get<WorkoutRepo>(),
            wExerciseRepo = get<WExerciseRepo>(),
            setRepo = get<SetRepo>(),
            activeWorkoutManager = get<ActiveWorkoutManager>(),
            localeManager = get<LocaleManager>(),
            appStatusProvider = get<AppStatusProvider>(),
            configProvider = get<ConfigProvider>(),
            analyticManager = get<AnalyticManager>(),
            moshi = get<Moshi>(),
            thExerciseRepo = get<ThExerciseRepo>(),
            prefProvider = get<PrefProvider>(),
            getPrevOrNextWExerciseUseCase = get<GetPrevOrNextWExerciseUseCase>(),
            getLandmarkWExerciseForWearUseCase = get<GetLandmarkWExerciseForWearUseCase>(),
            getWExerciseStateUseCase = get<GetWExerciseStateUseCase>(),
            calcAndSaveWorkoutStatisticUseCase = get<CalcAndSaveWorkoutStatisticUseCase>(),
            calcAndSaveWExerciseStatisticUseCase = get<CalcAndSaveWExerciseStatisticUseCase>(),
            setWExerciseFinishedUseCase = get<SetWExerciseFinishedUseCase>()
        )
    }
}
