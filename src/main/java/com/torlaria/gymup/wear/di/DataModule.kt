/*
 * Registers the data layer as Koin singletons: one shared Moshi instance, the message and workout
 * storages, and implementations bound to the domain repository and service interfaces. Each
 * definition is built lazily on first request and then reused, with get() resolving every
 * constructor argument by type from the graph. Context and the res argument are not defined here,
 * so another loaded module must supply them.
 */
package com.torlaria.gymup.wear.di

import com.torlaria.gymup.wear.data.repository.ConfigRepoImpl
import com.torlaria.gymup.wear.data.repository.PhoneMessageRepoImpl
import com.torlaria.gymup.wear.data.repository.WearWorkoutRepoImpl
import com.torlaria.gymup.wear.data.service.AlarmServiceImpl
import com.torlaria.gymup.wear.data.service.NavigationServiceImpl
import com.torlaria.gymup.wear.data.service.NotificationPermissionServiceImpl
import com.torlaria.gymup.wear.data.service.NotificationServiceImpl
import com.torlaria.gymup.wear.data.storage.MessageEventStorage
import com.torlaria.gymup.wear.data.storage.PhoneMessageStorage
import com.torlaria.gymup.wear.data.storage.WearWorkoutStorage
import com.torlaria.gymup.wear.domain.repository.ConfigRepo
import com.torlaria.gymup.wear.domain.repository.PhoneMessageRepo
import com.torlaria.gymup.wear.domain.repository.WearWorkoutRepo
import com.torlaria.gymup.wear.domain.service.AlarmService
import com.torlaria.gymup.wear.domain.service.NavigationService
import com.torlaria.gymup.wear.domain.service.NotificationPermissionService
import com.torlaria.gymup.wear.domain.service.NotificationService
import com.squareup.moshi.Moshi
import org.koin.dsl.module

val dataModule = module {
    // The single instance is shared by every storage that asks for a Moshi.
    single<Moshi> { Moshi.Builder().build() }
    single { MessageEventStorage(context = get()) }
    single { PhoneMessageStorage(messageEventStorage = get(), moshi = get()) }
    single {
        WearWorkoutStorage(
            messageStorage = get(),
            messageEventStorage = get(),
            moshi = get()
        )
    }
    // Registered only under the interface type, so asking Koin for WearWorkoutRepoImpl directly
    // would fail to resolve.
    single<WearWorkoutRepo> { WearWorkoutRepoImpl(wearWorkoutStorage = get()) }
    single<NotificationService> {
        NotificationServiceImpl(
            context = get(),
            res = get()
        )
    }
    single<NotificationPermissionService> { NotificationPermissionServiceImpl(context = get()) }
    single<NavigationService> { NavigationServiceImpl(context = get()) }
    single<AlarmService> { AlarmServiceImpl(context = get()) }
    // Needs no dependencies.
    single<ConfigRepo> { ConfigRepoImpl() }
    single<PhoneMessageRepo> { PhoneMessageRepoImpl(phoneMessageStorage = get()) }
}
