/*
 * Registers one shared StorageManagerImpl as the Koin binding for StorageManager, resolving its
 * argument via get().
 */
package com.torlaria.gymup.core.storage.di

import com.torlaria.gymup.core.storage.StorageManager
import com.torlaria.gymup.core.storage.data.StorageManagerImpl
import org.koin.dsl.module

val storageModule = module {
    single<StorageManager> { StorageManagerImpl(get()) }
}
