/*
 * Declares the Koin dependency graph for training, with repositories and storages as shared
 * singletons and use cases and view models built anew per request. Koin fills each constructor
 * reference's parameters from the graph, so every parameter type must be declared here or in
 * another loaded module. Otherwise resolution fails at runtime when the class is first requested.
 * Declaration order inside the block does not matter, because nothing is constructed until it is
 * requested.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.data.repository.AlarmRepoImpl
import com.torlaria.gymup.training.data.repository.GoogleFitRepoImpl
import com.torlaria.gymup.training.data.repository.MonthRepoImpl
import com.torlaria.gymup.training.data.repository.WorkoutReminderRepoImpl
import com.torlaria.gymup.training.data.storage.MonthStorage
import com.torlaria.gymup.training.data.storage.WExerciseStorage
import com.torlaria.gymup.training.data.storage.WSetStorage
import com.torlaria.gymup.training.data.storage.WorkoutStorage
import com.torlaria.gymup.training.data.storage.db.DbWSetStorage
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.GoogleFitRepo
import com.torlaria.gymup.training.domain.repository.MonthRepo
import com.torlaria.gymup.training.domain.repository.PushRepo
import com.torlaria.gymup.training.domain.repository.TrainingRepo
import com.torlaria.gymup.training.domain.repository.WorkoutReminderRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.usecase.AddWorkoutUseCase
import com.torlaria.gymup.training.domain.usecase.CalcAutoParamsUseCase
import com.torlaria.gymup.training.domain.usecase.CheckAllAlarmsUseCase
import com.torlaria.gymup.training.domain.usecase.FinishWorkoutUseCase
import com.torlaria.gymup.training.domain.usecase.GetSetsAmountUseCase
import com.torlaria.gymup.training.domain.usecase.RecalcParamsIfNecessaryUseCase
import com.torlaria.gymup.training.domain.usecase.SaveWorkoutUseCase
import com.torlaria.gymup.training.domain.usecase.StartMainAlarmUseCase
import com.torlaria.gymup.training.domain.usecase.StartPreAlarmUseCase
import com.torlaria.gymup.training.domain.usecase.UpdateAllUseCase
import com.torlaria.gymup.training.presentation.training_stat.TrainingStatViewModel
import com.torlaria.gymup.training.presentation.wexercise.WExerciseViewModel
import com.torlaria.gymup.training.presentation.wexercise_history.WExerciseHistoryViewModel
import com.torlaria.gymup.training.presentation.workout.WorkoutViewModel
import com.torlaria.gymup.training.presentation.workout_info.WorkoutInfoAeViewModel
import com.torlaria.gymup.training.presentation.workout_results.WorkoutResultsViewModel
import com.torlaria.gymup.training.presentation.workouts.WorkoutsViewModel

import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The internal modifier keeps this module value visible only within its own compilation module.
 */
internal val trainingModule = module {

    // bind also registers the single instance under the GoogleFitRepo type, so callers asking for
    // that type or the concrete class share one object.
    singleOf(::GoogleFitRepoImpl) bind GoogleFitRepo::class
    // Without bind, this single is resolvable only as PushRepo itself.
    singleOf(::PushRepo)

    // Data
    singleOf(::MonthRepoImpl) bind MonthRepo::class
    singleOf(::MonthStorage)

    singleOf(::TrainingRepo)
    singleOf(::AlarmRepoImpl) bind AlarmRepo::class

    singleOf(::WorkoutRepo)
    singleOf(::WorkoutStorage)
    singleOf(::WExerciseStorage)
    // Every consumer of WSetStorage receives this one database-backed instance, so changing the
    // implementation here changes it for all of them.
    singleOf(::DbWSetStorage) bind WSetStorage::class

    singleOf(::WorkoutReminderRepoImpl) bind WorkoutReminderRepo::class
    singleOf(::ActiveWorkoutRepo)

    // UseCases
    factoryOf(::GetSetsAmountUseCase)
    // factoryOf builds a fresh use case on each injection, so no state they hold is shared between
    // callers, while their repository dependencies still come from the singletons above.
    factoryOf(::SaveWorkoutUseCase)
    factoryOf(::CalcAutoParamsUseCase)
    factoryOf(::UpdateAllUseCase)
    factoryOf(::AddWorkoutUseCase)
    factoryOf(::CheckAllAlarmsUseCase)
    factoryOf(::StartMainAlarmUseCase)
    factoryOf(::StartPreAlarmUseCase)
    factoryOf(::FinishWorkoutUseCase)
    factoryOf(::RecalcParamsIfNecessaryUseCase)

    // ViewModel
    factoryOf(::WorkoutResultsViewModel)
    // Each request yields a new view model, and how long it lives depends on the code that asks
    // for it.
    factoryOf(::TrainingStatViewModel)
    factoryOf(::WorkoutInfoAeViewModel)
    factoryOf(::WorkoutsViewModel)
    factoryOf(::WorkoutViewModel)
    factoryOf(::WExerciseViewModel)
    factoryOf(::WExerciseHistoryViewModel)
}
