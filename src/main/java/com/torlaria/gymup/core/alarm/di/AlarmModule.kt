/*
 * Koin module binding AlarmService to one shared AlarmServiceImpl, built from the Context and
 * PrefProvider that Koin must also provide.
 */
package com.torlaria.gymup.core.alarm.di

import android.content.Context
import com.torlaria.gymup.core.alarm.AlarmService
import com.torlaria.gymup.core.alarm.data.AlarmServiceImpl
import com.torlaria.gymup.core.pref.PrefProvider
import org.koin.dsl.module

val alarmModule = module {
    single<AlarmService> {
        AlarmServiceImpl(
            get<Context>(),
            get<PrefProvider>(),
        )
    }
}
