/*
 * Supplies the month storage for Koin as a database-backed implementation whose only dependency is
 * a database manager resolved from the scope.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.feature.training.data.storage.MonthStorage
import com.torlaria.gymup.feature.training.data.storage.db.DbMonthStorage

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MonthStorageDefinition : (Scope, ParametersHolder) -> MonthStorage {
    override fun invoke(scope: Scope, params: ParametersHolder): MonthStorage = DbMonthStorage(
        dbManager = scope.get(),
    )
}
