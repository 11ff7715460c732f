/*
 * Declares the dependency graph for push messaging: the Retrofit-backed push API feeds token
 * storage, message storage feeds push storage, and those flow into the token and push handlers
 * that FcmHandlerImpl combines. Every binding is a single, so each type is built once and shared.
 */
package com.torlaria.gymup.core.notification.fcm.di

import com.torlaria.gymup.core.notification.fcm.FcmHandler
import com.torlaria.gymup.core.notification.fcm.data.FcmHandlerImpl
import com.torlaria.gymup.core.notification.fcm.data.PushHandler
import com.torlaria.gymup.core.notification.fcm.data.TokenHandler
import com.torlaria.gymup.core.notification.fcm.data.storage.PushApi
import com.torlaria.gymup.core.notification.fcm.data.storage.PushStorage
import com.torlaria.gymup.core.notification.fcm.data.storage.RemoteMessageStorage
import com.torlaria.gymup.core.notification.fcm.data.storage.TokenStorage
import org.koin.dsl.module
import retrofit2.Retrofit

val fcmModule = module {
    single<PushApi> {
        // Retrofit is not declared in this module, so resolving PushApi fails unless another
        // loaded module provides it.
        get<Retrofit>().create(PushApi::class.java)
    }

    single<TokenStorage> {
        TokenStorage(api = get())
    }

    single<RemoteMessageStorage> {
        RemoteMessageStorage()
    }

    single<PushStorage> {
        // Receives the same RemoteMessageStorage singleton as any other consumer.
        PushStorage(rmStorage = get())
    }

    single<TokenHandler> {
        TokenHandler(
            tokenStorage = get(),
            tracker = get(),
            prefProvider = get(),
        )
    }

    single<PushHandler> {
        PushHandler(
            context = get(),
            pushStorage = get(),
            notifService = get()
        )
    }

    single<FcmHandler> {
        // Callers depend only on the FcmHandler interface, while both handlers behind it stay
        // shared singletons.
        FcmHandlerImpl(
            tokenHandler = get(),
            pushHandler = get()
        )
    }
}
