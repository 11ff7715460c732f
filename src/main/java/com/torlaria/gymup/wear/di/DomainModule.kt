/*
 * Registers the domain use cases in a Koin module, each built from a repository or service that
 * must be bound elsewhere in the Koin graph. Most are factories, so each injection gets a fresh
 * instance; the last two are singletons shared by every consumer.
 */
package com.torlaria.gymup.wear.di

import com.torlaria.gymup.wear.domain.repository.ConfigRepo
import com.torlaria.gymup.wear.domain.repository.WearWorkoutRepo
import com.torlaria.gymup.wear.domain.service.NotificationPermissionService
import com.torlaria.gymup.wear.domain.service.NotificationService
import com.torlaria.gymup.wear.domain.usecase.AddSetToWExerciseUseCase
import com.torlaria.gymup.wear.domain.usecase.AreNotificationsEnabledUseCase
import com.torlaria.gymup.wear.domain.usecase.CancelNotificationUseCase
import com.torlaria.gymup.wear.domain.usecase.GetWearWExerciseUseCase
import com.torlaria.gymup.wear.domain.usecase.IsChangeExerciseAllowedUseCase
import com.torlaria.gymup.wear.domain.usecase.ListenWearWorkoutUseCase
import com.torlaria.gymup.wear.domain.usecase.ManageNotificationByWorkoutUseCase
import com.torlaria.gymup.wear.domain.usecase.ManagePhoneMessageUseCase
import com.torlaria.gymup.wear.domain.usecase.RequestWExerciseFinishingUseCase
import com.torlaria.gymup.wear.domain.usecase.RequestWearWorkoutUseCase
import org.koin.dsl.module

val domainModule = module {
    // A factory runs its lambda on every lookup, and the explicit type argument makes Koin pass
    // the bound WearWorkoutRepo.
    factory { RequestWearWorkoutUseCase(get<WearWorkoutRepo>()) }
    factory { GetWearWExerciseUseCase(get<WearWorkoutRepo>()) }
    factory { AddSetToWExerciseUseCase(get<WearWorkoutRepo>()) }
    factory { RequestWExerciseFinishingUseCase(get<WearWorkoutRepo>()) }
    factory { ListenWearWorkoutUseCase(get<WearWorkoutRepo>()) }
    factory { IsChangeExerciseAllowedUseCase(get<ConfigRepo>()) }

    factory { AreNotificationsEnabledUseCase(get<NotificationPermissionService>()) }
    factory { CancelNotificationUseCase(get<NotificationService>()) }

    // Created once, on first request, and then shared. Each untyped get() takes its type from the
    // matching constructor parameter, so all six need bindings or creation fails.
    single { ManagePhoneMessageUseCase(get(), get(), get(), get(), get(), get()) }
    single { ManageNotificationByWorkoutUseCase(get(), get()) }
}
