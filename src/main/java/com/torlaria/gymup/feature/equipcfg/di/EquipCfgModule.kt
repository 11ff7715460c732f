/*
 * Registers the equipment configuration repository and its database-backed storage with Koin as
 * singletons. The repository gets the storage, the current user manager and the storage manager
 * from the container. DbManager, CurrentUserManager and StorageManager must be registered
 * elsewhere in the Koin graph.
 */
package com.torlaria.gymup.feature.equipcfg.di

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.feature.equipcfg.data.repository.EquipCfgRepoImpl
import com.torlaria.gymup.feature.equipcfg.data.storage.EquipCfgStorage
import com.torlaria.gymup.feature.equipcfg.data.storage.db.DbEquipCfgStorage
import com.torlaria.gymup.feature.equipcfg.domain.EquipCfgRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import org.koin.dsl.module

val equipCfgModule = module {
    single<EquipCfgRepo> {
        EquipCfgRepoImpl(
            equipCfgStorage = get<EquipCfgStorage>(),
            currentUserManager = get<CurrentUserManager>(),
            storageManager = get<StorageManager>()
        )
    }

    // Declaration order here doesn't matter, because Koin builds this storage when the repository
    // is first resolved.
    single<EquipCfgStorage> {
        DbEquipCfgStorage(
            dbManager = get<DbManager>()
        )
    }
}
