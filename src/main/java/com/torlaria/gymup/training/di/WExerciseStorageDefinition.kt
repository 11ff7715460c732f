/*
 * Supplies the exercise storage for Koin as a database-backed implementation built from a
 * scope-resolved database manager.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.feature.training.data.storage.WExerciseStorage
import com.torlaria.gymup.feature.training.data.storage.db.DbWExerciseStorage

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WExerciseStorageDefinition : (Scope, ParametersHolder) -> WExerciseStorage {
    /**
     * The inferred return type is the concrete class, which still satisfies the declared
     * WExerciseStorage function type.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = DbWExerciseStorage(
        dbManager = scope.get(),
    )
}
