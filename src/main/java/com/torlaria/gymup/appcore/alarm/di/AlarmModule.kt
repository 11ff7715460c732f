/*
 * Binds AlarmService to a single AlarmServiceImpl per Koin container, built from the Context and
 * PrefProvider that Koin resolves, and the alarm receivers inject that instance.
 */
package com.torlaria.gymup.appcore.alarm.di

import android.content.Context
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.alarm.data.AlarmServiceImpl
import com.torlaria.gymup.appcore.pref.PrefProvider
import org.koin.dsl.module

val alarmModule = module {

    single<AlarmService> {
        AlarmServiceImpl(
            context = get<Context>(),
            prefProvider = get<PrefProvider>()
        )
    }
}
