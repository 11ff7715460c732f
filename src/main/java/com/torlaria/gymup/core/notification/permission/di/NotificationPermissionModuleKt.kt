/*
 * Koin module that provides NotificationPermissionManager as one shared
 * NotificationPermissionManagerImpl, built from the Context and PrefProvider resolved from the
 * graph.
 */
@file:JvmName("NotificationPermissionModuleKt")

package com.torlaria.gymup.core.notification.permission.di

import com.torlaria.gymup.core.notification.permission.NotificationPermissionManager
import com.torlaria.gymup.core.notification.permission.data.NotificationPermissionManagerImpl
import org.koin.dsl.module

val notificationPermissionModule = module {
    single<NotificationPermissionManager> {
        NotificationPermissionManagerImpl(get(), get())
    }
}
