/*
 * Registers with Koin one DbManagerImpl as DbManager, built from the Context and StorageManager in
 * the same graph.
 */
@file:JvmName("DatabaseModuleKt")

package com.torlaria.gymup.appcore.database.di

import android.content.Context
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.database.data.DbManagerImpl
import com.torlaria.gymup.appcore.storage.StorageManager
import org.koin.dsl.module

val databaseModule = module {
    // single: built once on first request, then reused by every caller.
    single<DbManager> {
        DbManagerImpl(
            get<Context>(),
            get<StorageManager>()
        )
    }
}
