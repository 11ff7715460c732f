/*
 * Koin module that registers one shared NotificationPermissionManager, so the flow and the cached
 * suggestion time live in a single instance built from the Context and PrefProvider in the graph.
 */
@file:JvmName("NotificationPermissionModuleKt")

package com.torlaria.gymup.appcore.notification.permission.di

import com.torlaria.gymup.appcore.notification.permission.NotificationPermissionManager
import com.torlaria.gymup.appcore.notification.permission.data.NotificationPermissionManagerImpl
import org.koin.dsl.module

val notificationPermissionModule = module {

    single<NotificationPermissionManager> {
        NotificationPermissionManagerImpl(context = get(), prefProvider = get())
    }

}
