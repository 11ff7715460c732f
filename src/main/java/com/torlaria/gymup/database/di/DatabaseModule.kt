/*
 * Koin module binding DbManager to a single DbManagerImpl, built from the GymupApp context and an
 * injected storage manager.
 */
package com.torlaria.gymup.database.di

import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.database.data.DbManagerImpl
import org.koin.dsl.module

val databaseModule = module {
    single<DbManager> { DbManagerImpl(context = get<GymupApp>(), storageManager = get()) }
}
