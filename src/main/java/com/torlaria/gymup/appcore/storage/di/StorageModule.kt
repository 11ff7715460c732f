/*
 * Koin module that provides one shared StorageManager, a StorageManagerImpl built from a
 * Koin-resolved dependency.
 */
package com.torlaria.gymup.appcore.storage.di

import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.storage.data.StorageManagerImpl
import org.koin.core.module.Module
import org.koin.dsl.module

val storageModule: Module = module {
    single<StorageManager> { StorageManagerImpl(get()) }
}
