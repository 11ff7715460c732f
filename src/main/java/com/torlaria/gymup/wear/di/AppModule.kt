/*
 * Registers the wear app's dependencies with Koin: one shared Resources object and a view model
 * definition for each screen. Each constructor argument is resolved by type through get<T>(), so a
 * type with no registered definition fails only when that view model is first requested, not at
 * startup.
 */
package com.torlaria.gymup.wear.di

import android.content.res.Resources
import com.torlaria.gymup.wear.domain.usecase.AddSetToWExerciseUseCase
import com.torlaria.gymup.wear.domain.usecase.AreNotificationsEnabledUseCase
import com.torlaria.gymup.wear.domain.usecase.CancelNotificationUseCase
import com.torlaria.gymup.wear.domain.usecase.GetWearWExerciseUseCase
import com.torlaria.gymup.wear.domain.usecase.IsChangeExerciseAllowedUseCase
import com.torlaria.gymup.wear.domain.usecase.ListenWearWorkoutUseCase
import com.torlaria.gymup.wear.domain.usecase.RequestWExerciseFinishingUseCase
import com.torlaria.gymup.wear.domain.usecase.RequestWearWorkoutUseCase
import com.torlaria.gymup.wear.presentation.more.MoreViewModel
import com.torlaria.gymup.wear.presentation.request.RequestViewModel
import com.torlaria.gymup.wear.presentation.set.SetViewModel
import com.torlaria.gymup.wear.presentation.workout.WorkoutViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    // Requires androidContext to have been supplied when Koin was started; the resources come from
    // that context, and the single definition hands the same instance to every view model that
    // asks for it.
    single<Resources> { androidContext().resources }

    viewModel {
        RequestViewModel(
            get<Resources>(),
            get<RequestWearWorkoutUseCase>(),
            get<CancelNotificationUseCase>(),
            get<AreNotificationsEnabledUseCase>()
        )
    }

    // Besides its own use cases, this view model also receives RequestWearWorkoutUseCase, the same
    // type RequestViewModel gets.
    viewModel {
        WorkoutViewModel(
            get<Resources>(),
            get<ListenWearWorkoutUseCase>(),
            get<RequestWExerciseFinishingUseCase>(),
            get<IsChangeExerciseAllowedUseCase>(),
            get<RequestWearWorkoutUseCase>()
        )
    }

    // Parameters are taken by position: exercise id first, optional set position second
    viewModel { (wExerciseId: Long, setPosition: Long?) ->
        SetViewModel(
            wExerciseId,
            setPosition,
            get<Resources>(),
            get<GetWearWExerciseUseCase>(),
            get<AddSetToWExerciseUseCase>()
        )
    }

    // Unlike the other three screens, this view model receives no Resources.
    viewModel {
        MoreViewModel(
            get<CancelNotificationUseCase>(),
            get<AreNotificationsEnabledUseCase>()
        )
    }
}
