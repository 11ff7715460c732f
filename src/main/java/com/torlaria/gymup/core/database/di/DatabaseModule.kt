/*
 * Registers one shared DbManager in Koin, built as DbManagerImpl from the Context and
 * StorageManager that the graph already provides.
 */
package com.torlaria.gymup.core.database.di

import android.content.Context
import com.torlaria.gymup.core.database.DbManager
import com.torlaria.gymup.core.database.data.DbManagerImpl
import com.torlaria.gymup.core.storage.StorageManager
import org.koin.dsl.module

val databaseModule = module {
    single<DbManager> {
        DbManagerImpl(
            context = get<Context>(),
            storageManager = get<StorageManager>()
        )
    }
}
