/*
 * Wires the push-notification pieces together in a Koin module, each as a single shared instance.
 * Tokens go from TokenStorage, built on the Retrofit-created PushApi, into TokenHandler. Incoming
 * messages go from RemoteMessageStorage through PushStorage into PushHandler. Both handlers are
 * combined behind the FcmHandler interface.
 */
package com.torlaria.gymup.appcore.notification.fcm.di

import android.content.Context
import com.torlaria.gymup.appcore.notification.fcm.FcmHandler
import com.torlaria.gymup.appcore.notification.fcm.data.FcmHandlerImpl
import com.torlaria.gymup.appcore.notification.fcm.data.PushHandler
import com.torlaria.gymup.appcore.notification.fcm.data.TokenHandler
import com.torlaria.gymup.appcore.notification.fcm.data.storage.PushApi
import com.torlaria.gymup.appcore.notification.fcm.data.storage.PushStorage
import com.torlaria.gymup.appcore.notification.fcm.data.storage.RemoteMessageStorage
import com.torlaria.gymup.appcore.notification.fcm.data.storage.TokenStorage
import com.torlaria.gymup.appcore.notification.showing.NotifService
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.tracker.SimpleTracker
import org.koin.dsl.module
import retrofit2.Retrofit

val fcmModule = module {
    // The Retrofit instance must be registered in another module; otherwise resolution fails the
    // first time this is requested.
    single { get<Retrofit>().create(PushApi::class.java) }
    // Because this is a single, every consumer observes the same newTokens flow.
    single { TokenStorage(get<PushApi>()) }
    single { RemoteMessageStorage() }
    single { PushStorage(get<RemoteMessageStorage>()) }
    // Context, SimpleTracker and PrefProvider must also be provided elsewhere.
    single { TokenHandler(get<Context>(), get<TokenStorage>(), get<SimpleTracker>(), get<PrefProvider>()) }
    single { PushHandler(get<Context>(), get<PushStorage>(), get<NotifService>()) }
    // Bound only as FcmHandler, so asking for FcmHandlerImpl directly will not resolve.
    single<FcmHandler> { FcmHandlerImpl(get<TokenHandler>(), get<PushHandler>()) }
}
