/*
 * Koin bindings for the feature. Each single is built once, when first requested, and its
 * constructor arguments are resolved by type through get().
 */
package com.torlaria.gymup.feature.thbpose.di

import com.torlaria.gymup.feature.thbpose.data.repository.ThBPoseRepoImpl
import com.torlaria.gymup.feature.thbpose.data.storage.ThBPoseStorage
import com.torlaria.gymup.feature.thbpose.data.storage.db.DbThBPoseStorage
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo

import org.koin.dsl.module

val thBPoseModule = module {
    single<ThBPoseRepo> {
        ThBPoseRepoImpl(get(), get(), get(), get())
    }
    single<ThBPoseStorage> {
        DbThBPoseStorage(get())
    }
}
