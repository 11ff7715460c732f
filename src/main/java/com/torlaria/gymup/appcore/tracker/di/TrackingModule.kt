/*
 * Koin module that registers singletons for TrackerApi, created from the shared Retrofit, and for
 * SimpleTracker, backed by SimpleTrackerImpl.
 */
package com.torlaria.gymup.appcore.tracker.di

import com.torlaria.gymup.appcore.tracker.SimpleTracker
import com.torlaria.gymup.appcore.tracker.data.SimpleTrackerImpl
import com.torlaria.gymup.appcore.tracker.data.storage.remote.TrackerApi

import org.koin.dsl.module

import retrofit2.Retrofit

val trackingModule = module {

    single<TrackerApi> {
        get<Retrofit>().create(TrackerApi::class.java)
    }

    single<SimpleTracker> {
        // Koin resolves all five arguments by parameter type.
        SimpleTrackerImpl(
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }
}
