/*
 * Registers a Koin module that binds NotifService to a single NotifServiceImpl, built once from
 * the container's Context.
 */
package com.torlaria.gymup.appcore.notification.showing.di

import android.content.Context
import com.torlaria.gymup.appcore.notification.showing.NotifService
import com.torlaria.gymup.appcore.notification.showing.data.NotifServiceImpl
import org.koin.dsl.module

val pushModule = module {
    single<NotifService> { NotifServiceImpl(get<Context>()) }
}
