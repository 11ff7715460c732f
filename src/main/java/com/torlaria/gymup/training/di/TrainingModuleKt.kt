/*
 * Declares the Koin module for training: repositories and storage are singles shared within the
 * container, while use cases are factories rebuilt on each injection; JvmName fixes the class name
 * Java callers see.
 */
@file:JvmName("TrainingModuleKt")

package com.torlaria.gymup.training.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Definitions resolve lazily, so their order here places no constraint on dependencies between
 * them.
 */
val trainingModule: Module = module {
    single { GoogleFitRepoDefinition() }
    single { WSetStorageDefinition() }
    single { WorkoutReminderRepoDefinition() }
    single { ActiveWorkoutRepoDefinition() }
    factory { GetSetsAmountUseCaseFactory() }
    factory { SaveWorkoutUseCaseFactory() }
    factory { CalcAutoParamsUseCaseFactory() }
    factory { UpdateAllUseCaseFactory() }
    factory { AddWorkoutUseCaseFactory() }
    factory { CheckAllAlarmsUseCaseFactory() }
    factory { StartMainAlarmUseCaseFactory() }
}
