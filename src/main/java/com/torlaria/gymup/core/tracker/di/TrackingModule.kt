/*
 * Koin singletons: TrackerApi is built from the shared Retrofit instance, and SimpleTracker
 * receives that API together with four other dependencies.
 */
package com.torlaria.gymup.core.tracker.di

import com.torlaria.gymup.core.tracker.SimpleTracker
import com.torlaria.gymup.core.tracker.data.SimpleTrackerImpl
import com.torlaria.gymup.core.tracker.data.storage.remote.TrackerApi

import org.koin.dsl.module

import retrofit2.Retrofit

/** Koin module for user tracking dependencies. */
val trackingModule = module {
    // API
    single<TrackerApi> {
        get<Retrofit>().create(TrackerApi::class.java)
    }

    // SimpleTracker
    single<SimpleTracker> {
        // Each get() is resolved by type when the singleton is first created, so every one must be
        // bound in a loaded module.
        SimpleTrackerImpl(
            context = get(),
            pref = get(),
            api = get(),
            analyticManager = get(),
            instIdStorage = get(),
        )
    }
}
