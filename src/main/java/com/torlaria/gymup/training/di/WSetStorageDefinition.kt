/*
 * Binds WSetStorage to the database-backed DbWSetStorage, which takes dbManager from the scope and
 * is created once as a single.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.feature.training.data.storage.WSetStorage
import com.torlaria.gymup.feature.training.data.storage.db.DbWSetStorage
import org.koin.core.scope.Scope

internal fun Scope.WSetStorageDefinition(): WSetStorage = DbWSetStorage(dbManager = get())
