/*
 * Registers the notification-permission classes with Koin without building any of them at startup.
 * The repo is a single instance, so every use case shares it, while each use case is a factory and
 * is built anew on every injection.
 */
package com.torlaria.gymup.notification_permission.di

import android.content.Context
import com.torlaria.gymup.notification_permission.data.NotificationPermissionRepoImpl
import com.torlaria.gymup.notification_permission.domain.AreNotificationsEnabledUseCase
import com.torlaria.gymup.notification_permission.domain.ListenPostNotificationsPermissionUseCase
import com.torlaria.gymup.notification_permission.domain.NotificationPermissionRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import org.koin.dsl.module

val notificationPermissionModule = module(createdAtStart = false) {

    // Kept single because the flow state lives in this instance, and a second instance would not
    // pass its refreshes to listeners.
    single<NotificationPermissionRepo> {
        NotificationPermissionRepoImpl(
            context = get<Context>(),
            prefRepo = get<PrefRepo>(),
        )
    }

    factory {
        AreNotificationsEnabledUseCase(
            notificationPermissionRepo = get<NotificationPermissionRepo>(),
        )
    }

    factory {
        ListenPostNotificationsPermissionUseCase(
            notificationPermissionRepo = get<NotificationPermissionRepo>(),
        )
    }
}
