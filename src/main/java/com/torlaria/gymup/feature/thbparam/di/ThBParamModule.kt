/*
 * Registers the feature's bindings with Koin. The repository is built from the context, both
 * storages and the current user manager, and the storage is built on the database manager.
 */
package com.torlaria.gymup.feature.thbparam.di

import android.content.Context

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.feature.bparam.data.storage.BParamStorage
import com.torlaria.gymup.feature.thbparam.data.repository.ThBParamRepoImpl
import com.torlaria.gymup.feature.thbparam.data.storage.ThBParamStorage
import com.torlaria.gymup.feature.thbparam.data.storage.db.DbThBParamStorage
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager

import org.koin.dsl.module

val thBParamModule = module {
    // Each get is resolved when the single is first requested, so the storage can be declared
    // after it. One instance is then reused.
    single <ThBParamRepo> {
        ThBParamRepoImpl(
            context = get<Context>(),
            thBParamStorage = get<ThBParamStorage>(),
            bParamStorage = get<BParamStorage>(),
            currentUserManager = get<CurrentUserManager>()
        )
    }

    single<ThBParamStorage> {
        DbThBParamStorage(
            dbManager = get<DbManager>()
        )
    }
}
